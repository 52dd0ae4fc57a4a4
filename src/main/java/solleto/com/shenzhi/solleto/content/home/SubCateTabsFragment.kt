/*
 * Runs one main tab that pages through the chosen sub-categories with a ViewPager2 and a
 * TabLayout. initView wires the top bar to the city, category and subject screens, which return
 * results, and then calls showPages. showPages reads UserCache and rebuilds the pager adapter and
 * tab mediator. Any OK result rebuilds the pages, but only a city result is posted on ownEvent
 * with tabTag. A message on otherEvent carrying another tag triggers the same rebuild while the
 * view exists. Swiping keeps UserCache.curSubCate on the shown page.
 */
package solleto.com.shenzhi.solleto.content.home

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_sub_cate_tabs.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.search.SearchActivity
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.SubCateRsp

/**
 * A main tab of sub-category pages: one tab per chosen sub-category (defult == 1) of the kept
 * category, under a bar with the city, the category, search and the subject choice. Changing the
 * city here posts [ownEvent] with [tabTag]; a city change posted by another tab ([otherEvent])
 * rebuilds the pages here.
 */
abstract class SubCateTabsFragment : BaseFragment() {

    /**
     * Names this tab in posted messages so a receiver can skip its own posts.
     */
    abstract val tabTag: String
    abstract val ownEvent: String
    abstract val otherEvent: String

    /**
     * Builds the page fragment for one sub-category and is called by the pager adapter.
     */
    abstract fun page(subCate: SubCateRsp): Fragment

    /**
     * Holds the sub-categories of the current pages and is read when a page is selected.
     */
    private var subCates = listOf<SubCateRsp>()

    /**
     * Kept so the previous mediator can be detached before the tabs are rebuilt.
     */
    private var mediator: TabLayoutMediator? = null

    override fun getLayoutId() = R.layout.fragment_sub_cate_tabs

    override fun dataObserver() {
        LiveEventBus.get<String>(otherEvent).observe(this) {
            // Messages carrying this tab's own tag are ignored. The view check keeps showPages
            // from reaching the layout's views after the fragment's view is gone.
            if (it != tabTag && view != null) showPages()
        }
    }

    override fun initView() {
        tv_tab_city.setOnClickListener {
            // Each picker starts for a result; onActivityResult tells the three apart by request
            // code.
            startActivityForResult(Intent(requireContext(), ChooseCityActivity::class.java), REQ_CITY)
        }
        tv_tab_cate.setOnClickListener {
            startActivityForResult(Intent(requireContext(), ChooseExamActivity::class.java), REQ_CATE)
        }
        tv_tab_subjects.setOnClickListener {
            startActivityForResult(Intent(requireContext(), ChooseSubCateActivity::class.java), REQ_SUBJECTS)
        }
        tv_tab_search.setOnClickListener {
            startActivity(Intent(requireContext(), SearchActivity::class.java))
        }
        vp_sub_cate.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The new current sub-category is set only when the current list has the selected
                // position.
                subCates.getOrNull(position)?.let { UserCache.curSubCate = it }
            }
        })
        showPages()
    }

    /** Shows the kept city and category and one page per chosen sub-category. */
    private fun showPages() {
        tv_tab_city.text = UserCache.lastCity?.shortname ?: "选择城市"
        tv_tab_cate.text = UserCache.lastCate?.name ?: "选择考试"
        // Only sub-categories with defult == 1 get a page. With none chosen, the pager is empty
        // and curSubCate is left as it was.
        subCates = UserCache.lastSubCates.filter { it.defult == 1 }
        // This fixed snapshot feeds the adapter and mediator lambdas, so a later change of
        // subCates does not alter an attached adapter's count.
        val pages = subCates
        // Drops the old mediator's hold on the tab layout before a new one attaches.
        mediator?.detach()
        // A new FragmentStateAdapter makes the pager create fresh pages for the new list.
        vp_sub_cate.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = pages.size
            override fun createFragment(position: Int) = page(pages[position])
        }
        mediator = TabLayoutMediator(tab_sub_cate, vp_sub_cate) { tab, position ->
            tab.text = pages[position].name
        }.also { it.attach() }
        // The first page, which the rebuilt pager shows, becomes the current sub-category.
        pages.firstOrNull()?.let { UserCache.curSubCate = it }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        showPages()
        // Only a city change is posted to the other tab; category and subject results refresh just
        // this tab.
        if (requestCode == REQ_CITY) LiveEventBus.get<String>(ownEvent).post(tabTag)
    }

    companion object {
        /**
         * These request codes tell apart the results of the city, category and subject screens.
         */
        const val REQ_CITY = 100
        const val REQ_CATE = 101
        const val REQ_SUBJECTS = 102
    }
}
