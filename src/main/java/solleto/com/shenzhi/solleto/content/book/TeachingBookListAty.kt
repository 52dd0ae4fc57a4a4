/*
 * Shows a paged, filterable list of teaching-aid books. Category tabs, a radio-group filter, a
 * version popup, keyword search, pull-to-refresh and load-more each change one query field and
 * then call getTeachingBookList with all six fields: cateId, routeType, page, filterIndex,
 * versionIds and searchKeyword. The list starts with the category request in initData. Its
 * observer builds the tabs, and adding the first tab selects it, so onTabSelected makes the first
 * list request. The list observer reads page to decide whether to replace or append rows.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Intent
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import kotlinx.android.synthetic.main.activity_teaching_book_list.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.FilterVersionsWindow
import solleto.com.shenzhi.solleto.response.TeachingBookCateRsp
import solleto.com.shenzhi.solleto.response.TeachingBookRsp
import solleto.com.shenzhi.solleto.response.TeachingBookVersionRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.BookViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

// ✅ 教辅列表
class TeachingBookListAty : BaseActivity() {

    /**
     * Used in initData, so it must already be set by the time initData runs.
     */
    @BindViewModel
    lateinit var vModel: BookViewModel

    private var adapter: TeachingBookAdapter? = null

    /**
     * Stays 0 unless the route extra is "64" (1) or "76" (2), and is sent unchanged with every
     * list request.
     */
    private var routeType = 0

    // 分类cateId
    private var cateId = 0

    // 过滤的索引
    private var filterIndex = 0

    // 分类数据
    private var cateList = arrayListOf<TeachingBookCateRsp>()

    // 版本数据
    private var versionList = arrayListOf<TeachingBookVersionRsp>()

    // 当前页
    private var page = 1

    // 数据集合
    private val dataList = arrayListOf<TeachingBookRsp.TeachingBookSub>()

    // 版本ID组合
    private var versionIds = ""

    // 搜索关键字
    private var searchKeyword = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_teaching_book_list
    }

    override fun initData() {
        // Only categories are requested here, because the list needs a cateId and that comes from
        // the first tab.
        vModel.getTeachingBookCates()
        showLoading()

        val route = intent.getStringExtra("route")
        if (route == "64") {
            routeType = 1
        } else if (route == "76") {
            routeType = 2
        }
    }

    override fun initView() {
        iv_back.setOnClick {
            onBackPressed()
        }

        iv_search.setOnClick {
            // If the trimmed keyword has not changed, the tap is ignored, so repeated taps do not
            // reload the same results.
            if (searchKeyword == et_search.text.toString().trim()) {
                return@setOnClick
            }

            searchKeyword = et_search.text.toString().trim()
            // Resetting to page 1 makes the list observer clear old rows instead of appending to
            // them.
            page = 1
            vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
            showLoading()

            et_search.clearFocus()
            KeyboardUtils.hideSoftInput(et_search)
        }

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchKeyword == et_search.text.toString().trim()) {
                    return@setOnEditorActionListener true
                }

                searchKeyword = et_search.text.toString().trim()
                page = 1
                vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
                showLoading()

                et_search.clearFocus()
                KeyboardUtils.hideSoftInput(et_search)
            }
            // Returns true for every editor action, not only search, so the keyboard's other
            // actions are consumed as well.
            true
        }

        iv_online_service.setOnClick {
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }

        tabs_teaching.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs are added in cateList order, so the tab position indexes the matching
                // category; a null tab falls back to index 0.
                cateId = cateList[tab?.position ?: 0].id
                page = 1
                vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
                showLoading()
            }
        })

        iv_filter_version.setOnClick {
            // Versions are fetched only on the first tap; that response opens the window, and
            // later taps reuse the cached list.
            if (versionList.isEmpty()) {
                vModel.getTeachingVersions()
                showLoading()
            } else {
                showVersionWindow()
            }
        }

        srl_teaching_book.setRefreshHeader(CommonHeader(this@TeachingBookListAty))
        srl_teaching_book.setRefreshFooter(ClassicsFooter(this@TeachingBookListAty))
        srl_teaching_book.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // No showLoading here, because the refresh header already shows progress; the
                // observer finishes the refresh.
                page = 1
                vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and the observer then appends that page
                // and calls finishLoadMore.
                page += 1
                vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
            }
        })

        rg_teaching_book.setOnCheckedChangeListener { group, checkedId ->
            filterIndex = group.indexOfChild(group.findViewById(checkedId))
            // filterIndex is the position of the checked button among the group's children, not
            // its view id.
            page = 1
            vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
            showLoading()
        }

        adapter = TeachingBookAdapter(dataList)
        rv_teaching_book.adapter = adapter
        rv_teaching_book.layoutManager = LinearLayoutManager(this@TeachingBookListAty)

        // 设置Height撑开
        val params = ll_data_empty.layoutParams
        // Sizes the empty-state view to fill the space left on screen. For example, a 2000px
        // screen minus 426px (142dp at density 3), a 72px status bar and a 126px nav bar gives
        // 1376px.
        params.height = ScreenUtils.getScreenHeight() - (
                SizeUtils.dp2px(142f) + BarUtils.getStatusBarHeight() + BarUtils.getNavBarHeight())
        ll_data_empty.layoutParams = params
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.teachingCateData) {
            // An empty category list only hides the loader: no tabs are built, so no list request
            // is ever made.
            if (it == null || it.isEmpty()) {
                hideLoading()
            } else {
                cateList.clear()
                cateList.addAll(it)
                createTabs()
            }
        }

        quickObserveSuccess(vModel.teachingListData) {
            hideLoading()

            tv_show_all.gone()
            ll_data_empty.gone()
            val smart = srl_teaching_book
            val data = it?.list
            // Page 1 covers first loads, refreshes, filter changes and searches, so the old rows
            // are cleared and the list scrolls back to the top.
            if (page == 1) {
                dataList.clear()
                if (smart.isRefreshing) {
                    smart.finishRefresh()
                }

                if (data == null || data.isEmpty()) {
                    ll_data_empty.visible()
                    smart.setEnableLoadMore(false)
                } else {
                    // Fewer than 15 rows is taken as the last page. For example, 12 rows turns
                    // load-more off and shows the show-all hint, while 15 rows keeps load-more on.
                    if (data.size < 15) {
                        smart.setEnableLoadMore(false)
                        tv_show_all.visible()
                    } else {
                        smart.setEnableLoadMore(true)
                    }
                }

                rv_teaching_book.scrollToPosition(0)
            } else {
                smart.finishLoadMore()
                // Later pages use the same 15-row rule, and an empty or null page also ends
                // paging.
                if (data == null || data.isEmpty() || data.size < 15) {
                    smart.setEnableLoadMore(false)
                    tv_show_all.visible()
                } else {
                    smart.setEnableLoadMore(true)
                }
            }

            // Runs for both branches: on page 1 the list was cleared above, so this replaces the
            // rows; otherwise it appends them.
            dataList.addAll(it?.list ?: listOf())
            adapter?.notifyDataSetChanged()
        }

        quickObserveSuccess(vModel.teachingVersionData) {
            hideLoading()

            versionList.clear()
            // A null response leaves versionList empty, so the next filter tap fetches the
            // versions again.
            versionList.addAll(it ?: listOf())
            showVersionWindow()
        }
    }

    private fun createTabs() {
        tabs_teaching.removeAllTabs()

        // cateId is set before any tab is added, so it is already valid when the first tab's
        // selection triggers a request.
        cateId = cateList[0].id
        cateList.forEach {
            tabs_teaching.addTab(tabs_teaching.newTab().setText(it.name))
        }
    }

    private fun showVersionWindow() {
        FilterVersionsWindow(this, versionList) {
            // The selected ids are joined with commas, for example ids 3 and 7 give "3,7". An
            // empty selection leaves versionIds empty.
            versionIds = ""
            it.forEachIndexed { index, rsp ->
                versionIds += if (index == 0) "${rsp.id}" else ",${rsp.id}"
            }

            // Picking versions restarts from page 1, just like the other filter changes.
            page = 1
            vModel.getTeachingBookList(cateId, routeType, page, filterIndex, versionIds, searchKeyword)
            showLoading()
        }.showAsDropDown(iv_filter_version)
    }

}
