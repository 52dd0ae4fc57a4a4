/*
 * Builds a four-tab screen where each tab label gets a PrepareMaterialFragment, created up front
 * and shown through a ViewPager2. The tab strip and pager are kept in sync both ways: selecting a
 * tab moves the pager, and swiping the pager selects the matching tab.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_accumulate_material.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.widget.BaseTitle

/**
 * desc  : 备课素材
 */
class PrepareMaterialActivity : BaseActivity() {

    /**
     * Order matters: position in this list sets both the tab order and the fragment's argument.
     */
    private val tabStrs = arrayListOf(
        "教程梳理",
        "课堂用语",
        "板书案例",
        "名师课堂"
    )

    /**
     * Fragment集合
     */
    private val frags = arrayListOf<Fragment>()

    override fun getLayoutId(): Int = R.layout.activity_accumulate_material

    override fun initView() {
        base_title.setTitleText("备课素材")
        // Emptying both collections first keeps a repeated initView from adding duplicate tabs and
        // fragments.
        frags.clear()
        tabs_materials.removeAllTabs()
        tabStrs.forEachIndexed { index, s ->
            tabs_materials.addTab(tabs_materials.newTab().setText(s))
            // The argument is one-based, so the first tab ("教程梳理") gets 1 and the last gets 4.
            val newInstance = PrepareMaterialFragment.newInstance(index + 1)
            frags.add(newInstance)
        }
        vp_materials.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = frags.size

            // Returns the instances built above instead of creating new ones.
            override fun createFragment(position: Int): Fragment = frags[position]

        }

        // With four pages, a limit of 3 keeps every page alive whichever one is current.
        vp_materials.offscreenPageLimit = 3

        tabs_materials.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Returning when the pager is already on this page stops the two listeners from
                // re-triggering each other.
                if (tab?.position == vp_materials.currentItem) return
                vp_materials.setCurrentItem(tab?.position ?: 0, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        vp_materials.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Same guard as the tab listener: skip when the tab is already selected, so a
                // swipe does not loop back.
                if (tabs_materials.getTabAt(position)?.isSelected == true) return
                tabs_materials.selectTab(tabs_materials.getTabAt(position))
            }
        })

    }

}
