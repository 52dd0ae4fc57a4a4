/*
 * Shows a paged list of VIP lessons filtered by city, exam category and sub-category, with
 * pull-to-refresh and load-more. initView wires the buttons, the refresh layout and the list.
 * initData seeds the filters from UserCache, builds one tab per sub-category and requests page 1.
 * dataObserver renders lesson pages from ClassesViewModel and rebuilds the tabs when HomeViewModel
 * returns sub-categories. Choosing a category goes through the sub-category request before lessons
 * reload, while choosing a city reloads lessons directly. Every request reads the shared cityId,
 * cateId, subCateId and page, so each handler sets these before calling getClassesData.
 */
package solleto.com.shenzhi.solleto.content.person

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.content.home.ChooseExamActivity
import solleto.com.shenzhi.solleto.content.person.adapter.VipLessonContentAdapter
import solleto.com.shenzhi.solleto.content.search.SearchActivity
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * vip课程
 */
class VipLessonActivity : BaseActivity() {


    /**
     * Filter ids passed to every getClassesData call; 0 is used when the cached or returned id is
     * null.
     */
    private var cityId = 0
    private var cateId = 0
    private var subCateId = 0


    private var adapter: VipLessonContentAdapter? = null

    /**
     * Tab positions index into this list, so it is always rebuilt together with the tabs.
     */
    private val curSubCates = arrayListOf<SubCateRsp>()


    /*分页*/
    private var page = 1
    /**
     * The adapter holds this same list; it is cleared only for a page-1 result or an empty
     * sub-category result, otherwise pages are appended.
     */
    private val dataList = mutableListOf<ClassesRsp.Item>()

    @BindViewModel
    lateinit var vModel: ClassesViewModel

    @BindViewModel
    lateinit var homeModel: HomeViewModel

    override fun initView() {

        findViewById<ImageView>(R.id.iv_title_back).setOnClick {
            onBackPressed()
        }

        // Request code 23 is matched in onActivityResult to read the chosen category.
        findViewById<TextView>(R.id.tv_cate).setOnClick {
            Intent(this, ChooseExamActivity::class.java).apply {
                putExtra("isFromOther", true)
            }.let {
                startActivityForResult(it, 23)
            }
        }

        // Request code 24 is matched in onActivityResult to read the chosen area.
        findViewById<TextView>(R.id.tv_city).setOnClick {
            Intent(this, ChooseCityActivity::class.java).apply {
                putExtra("justChangeCity", true)
            }
                .let {
                    startActivityForResult(it, 24)
                }
        }

        findViewById<TextView>(R.id.tv_search_lesson).setOnClick {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).run {
            setRefreshHeader(CommonHeader(this@VipLessonActivity))
            setRefreshFooter(ClassicsFooter(this@VipLessonActivity))
            // Refresh resets page to 1 so the observer replaces the list; load more increments
            // page so the observer appends to it.
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    vModel.getClassesData(cityId, cateId, subCateId, page, 1)
                    // Closes the header after two seconds at the latest; the observer closes it
                    // sooner if page 1 arrives first.
                    findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).finishRefresh(2000)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    vModel.getClassesData(cityId, cateId, subCateId, page, 1)
                    findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).finishLoadMore(2000)
                }
            })
        }


        // Because the adapter keeps a reference to dataList, later changes only need
        // notifyDataSetChanged.
        adapter = VipLessonContentAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.rv_vip_lesson).run {
            adapter = this@VipLessonActivity.adapter
            layoutManager = LinearLayoutManager(this@VipLessonActivity)
        }

        //空数据
        findViewById<LinearLayout>(R.id.ll_data_empty).run {
            // Empty view fills the screen below 88dp of bars. For example, at density 3, 88dp is
            // 264px, so a 2340px screen with an 80px status bar and a 130px nav bar gives 1866px.
            val params = layoutParams
            params.height =
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(88f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            layoutParams = params
        }
    }

    override fun initData() {

        // If nothing is cached, the id falls back to 0 and the label text is set to null.
        val lastCate = UserCache.lastCate
        cateId = lastCate?.id ?: 0
        findViewById<TextView>(R.id.tv_cate).text = lastCate?.name

        val lastCity = UserCache.lastCity
        cityId = lastCity?.id ?: 0
        findViewById<TextView>(R.id.tv_city).text = lastCity?.shortname


        curSubCates.clear()
        curSubCates.addAll(UserCache.lastSubCates)

        // Tabs are added in curSubCates order, so a tab's position equals its list index.
        findViewById<TabLayout>(R.id.tabs_classes).removeAllTabs()
        curSubCates.forEach {
            findViewById<TabLayout>(R.id.tabs_classes).addTab(
                findViewById<TabLayout>(R.id.tabs_classes).newTab().setText(it.name)
            )
        }

        // Attached after the tabs exist, so the automatic selection of the first added tab does
        // not reach this listener; the first load is made explicitly below.
        findViewById<TabLayout>(R.id.tabs_classes).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab is treated as position 0.
                val pos = tab?.position ?: 0
                subCateId = curSubCates[pos].id ?: 0

                page = 1
                vModel.getClassesData(cityId, cateId, subCateId, page, 1)
                showLoading()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        // Starts on the first sub-category, matching the tab TabLayout selects by default.
        subCateId = curSubCates[0].id ?: 0
        vModel.getClassesData(cityId, cateId, subCateId, page, 1)
        showLoading()
    }

    override fun dataObserver() {

        // The current page decides whether the result replaces or extends dataList.
        vModel.classesData.quickObserveSuccess {

            hideLoading()
            val emptyView = findViewById<LinearLayout>(R.id.ll_data_empty)
            emptyView.gone()

            val lookMoreView = findViewById<TextView>(R.id.tv_show_all)
            lookMoreView.gone()

            // A page-1 result comes from the first load, a refresh, a tab change or a filter
            // change.
            if (page == 1) {
                dataList.clear()
                if (findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).isRefreshing) {
                    findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).finishRefresh()
                }

                if (it?.item.isNullOrEmpty()) {
                    emptyView.visible()
                    //禁止上拉刷新
                    findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).setEnableLoadMore(false)
                } else {
                    // Fewer than 10 items marks the last page. For example, 7 items shows the
                    // "show all" view and disables load-more, while 10 items keeps it enabled.
                    if (it?.item!!.size < 10) {
                        lookMoreView.visible()
                        findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).setEnableLoadMore(true)
                    }
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).finishLoadMore()
                // For later pages, an empty or short page ends paging the same way.
                if (it?.item.isNullOrEmpty() || it?.item!!.size < 10) {
                    lookMoreView.visible()
                    findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).setEnableLoadMore(true)
                }
            }
            // Runs after the clear above, so page 1 replaces the list and later pages extend it.
            dataList.addAll(it?.item ?: emptyList())
            adapter?.notifyDataSetChanged()
        }


        // Arrives after a category change; the first sub-category becomes the filter.
        homeModel.viceCateData.quickObserveSuccess {
            if (!it.isNullOrEmpty()) {
                curSubCates.clear()
                curSubCates.addAll(it)
                subCateId = curSubCates[0].id ?: 0

                // removeAllTabs and addTab now run with the selection listener attached.
                findViewById<TabLayout>(R.id.tabs_classes).removeAllTabs()
                curSubCates.forEach { cate ->
                    findViewById<TabLayout>(R.id.tabs_classes).addTab(
                        findViewById<TabLayout>(R.id.tabs_classes).newTab().setText(cate.name)
                    )
                }

                // Lessons for the new category start again from page 1.
                page = 1
                vModel.getClassesData(cityId, cateId, subCateId, page, 1)
            } else {
                // No sub-categories: tabs, list and paging are all cleared and the empty view is
                // shown.
                hideLoading()
                curSubCates.clear()
                findViewById<TabLayout>(R.id.tabs_classes).removeAllTabs()
                dataList.clear()
                adapter?.notifyDataSetChanged()
                findViewById<TextView>(R.id.tv_show_all).gone()
                findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                findViewById<SmartRefreshLayout>(R.id.srl_vip_lesson).setEnableLoadMore(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val newCate = it.getSerializableExtra("cate") as CateRsp
                // This return exits onActivityResult itself, so super is not called when the
                // category is unchanged.
                if (cateId == newCate.id)
                    return

                cateId = newCate.id
                findViewById<TextView>(R.id.tv_cate).text = newCate.name
                // Lessons are reloaded only when the viceCateData observer receives the new
                // sub-categories.
                homeModel.getSubCateList(cityId, cateId)
                showLoading()
            }
        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A null area stops handling for this result.
                val areaRsp = it.getSerializableExtra("area") as CityRsp.Area?
                areaRsp ?: return@let

                // An unchanged city returns from onActivityResult, skipping super, the same as an
                // unchanged category.
                if (cityId == areaRsp.id)
                    return

                cityId = areaRsp.id
                findViewById<TextView>(R.id.tv_city).text = areaRsp.shortname

                // A city change keeps the category and sub-category and reloads from page 1.
                page = 1
                vModel.getClassesData(cityId, cateId, subCateId, page, 1)
                showLoading()
            }
        }
        // Reached for other request codes, for non-OK results and when a new city or category was
        // applied.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_lesson
}
