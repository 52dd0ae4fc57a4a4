/*
 * Hosts four collection pages in a ViewPager2 tied to a fixed-mode TabLayout. The page index plus
 * one is the type handed to MyCollectFragment.newInstance, so the order of titles must match types
 * 1 to 4.
 */
package solleto.com.shenzhi.solleto.content.person.mycollect

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_my_collect.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

/** My collections: books, courses, questions and articles, one MyCollectFragment (type 1-4) each. */
class MyCollectActivity : BaseActivity() {

    private val titles = arrayOf("图书", "课程", "试题", "文章")

    override fun getLayoutId() = R.layout.activity_my_collect

    override fun initView() {
        vp_my_collect.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size
            override fun createFragment(position: Int): Fragment = MyCollectFragment.newInstance(position + 1)
        }
        // Keeps all four pages alive beside the current one, so switching tabs doesn't rebuild
        // them.
        vp_my_collect.offscreenPageLimit = titles.size
        tab_my_collect.tabMode = TabLayout.MODE_FIXED
        // attach() links the tabs to the pages; tab text comes from the same titles array that
        // sets the page count.
        TabLayoutMediator(tab_my_collect, vp_my_collect) { tab, position -> tab.text = titles[position] }.attach()
    }
}
