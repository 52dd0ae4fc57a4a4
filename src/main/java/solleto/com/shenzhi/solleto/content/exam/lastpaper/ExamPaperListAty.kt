/*
 * Shows a paged list of past exam papers, filtered by city, type, sub-category and search text.
 * Every filter change resets page to 1 and calls paperModel.getLastPaperList with the current
 * values. The list observer then either replaces or appends to paperList, which the adapter
 * shares. Each dropdown is built lazily: the first tap asks homeModel for data, its observer
 * builds and shows the window, and later taps reuse it. Choosing a new type fetches sub-categories
 * and, through hasChange, auto-selects the first one, while tapping a row downloads its first
 * attached file, one download at a time.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_last_paper_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.LastPaperAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.FilterCityWindow
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.LastPaperRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * 真题列表
 */
class ExamPaperListAty : BaseActivity() {

    @BindViewModel
    lateinit var paperModel: PaperExamViewModel

    @BindViewModel
    lateinit var homeModel: HomeViewModel

    /**
     * cityId, cateId and mainId are restored from UserCache in initView, fall back to 0 when
     * nothing is cached, and go with filterName and page into every list request.
     */
    private var cityId = 0
    private var cateId = 0
    private var mainId = 0
    /**
     * Set when the type changes so the next sub-category response selects its first entry instead
     * of opening the picker; cleared after that response.
     */
    private var hasChange = false

    private var paperAdapter: LastPaperAdapter? = null

    private var cityWindow: FilterCityWindow<CityRsp.Area>? = null

    private var typeWindow: FilterCityWindow<CateRsp>? = null

    private var classifyWindow: FilterCityWindow<SubCateRsp>? = null

    private var searchWindow: GapFillWindow? = null

    /**
     * True from the start callback to the finish callback of checkAndLoadFile, which blocks a
     * second download.
     */
    private var isLoading = false

    private val cityList: ArrayList<CityRsp.Area> = ArrayList()

    private val mainCateList: ArrayList<CateRsp> = ArrayList()

    private val subCateList: ArrayList<SubCateRsp> = ArrayList()

    private var filterName = ""

    /**
     * 1-based page number, raised before a load-more request and lowered again if that request
     * fails.
     */
    private var page = 1

    /**
     * The same instance is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private val paperList: MutableList<LastPaperRsp.LastPaper> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_last_paper_list
    }

    override fun initData() {
        // Requests page 1 with whatever filter values the fields hold at this point.
        paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
        showLoading()
    }

    override fun dataObserver() {
        quickObserve(paperModel.lastPaperListData) {
            onFailure { msg ->
                if (page == 1) {
                    srl_last_paper.finishRefresh()
                    ll_net_error.visibility = View.VISIBLE
                } else {
                    page -= 1
                    srl_last_paper.finishLoadMore()
                }
                showDataFail(msg ?: "")
            }
            observe { rsp ->
                ll_net_error.visibility = View.GONE
                ll_data_empty.visibility = View.GONE
                tv_show_all.visibility = View.GONE
                hideLoading()
                // 返回不足 10 条时视为已加载全部
                if (page == 1) {
                    // Clearing here before the addAll below makes refreshes and filter changes
                    // replace the list instead of appending.
                    paperList.clear()
                    if (srl_last_paper.isRefreshing) {
                        srl_last_paper.finishRefresh()
                    }
                    if (rsp?.data.isNullOrEmpty()) {
                        ll_data_empty.visibility = View.VISIBLE
                        srl_last_paper.setEnableLoadMore(false)
                    } else {
                        // Reached only when data is non-empty, which the isNullOrEmpty check above
                        // establishes.
                        if (rsp!!.data!!.size < 10) {
                            srl_last_paper.setEnableLoadMore(false)
                            tv_show_all.visibility = View.VISIBLE
                        } else {
                            srl_last_paper.setEnableLoadMore(true)
                        }
                    }
                } else {
                    srl_last_paper.finishLoadMore()
                    if (rsp?.data.isNullOrEmpty()) {
                        srl_last_paper.setEnableLoadMore(false)
                        tv_show_all.visibility = View.VISIBLE
                    } else {
                        if (rsp!!.data!!.size < 10) {
                            srl_last_paper.setEnableLoadMore(false)
                            tv_show_all.visibility = View.VISIBLE
                        } else {
                            srl_last_paper.setEnableLoadMore(true)
                        }
                    }
                }
                // Appends the page; for page 1 the list was just cleared, so this becomes the
                // whole list.
                paperList.addAll(rsp?.data ?: emptyList())
                paperAdapter?.notifyDataSetChanged()

                // Shows the total count from the response rather than the number of loaded rows,
                // or 0 when it is missing.
                tv_paper_count.text = (rsp?.count ?: 0).toString()
            }
        }

        quickObserveSuccess(homeModel.cities) {
            hideLoading()
            cityList.clear()
            // The four city groups are concatenated in order into one flat list; a null response
            // leaves cityList empty and shows no window.
            it?.let { area ->
                cityList.addAll(area.a_G)
                cityList.addAll(area.h_J)
                cityList.addAll(area.k_S)
                cityList.addAll(area.t_Z)
                // Picking the current city again does nothing; another city resets to page 1 and
                // reloads, but the type and sub-category lists are not refetched.
                cityWindow = FilterCityWindow(
                    this@ExamPaperListAty,
                    "选择城市",
                    cityList
                ) { it2 ->
                    if (cityId == it2.id) {
                        return@FilterCityWindow
                    }
                    cityId = it2.id
                    tv_choose_city.text = it2.shortname
                    page = 1
                    paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
                    showLoading()
                }
                cityWindow?.showAsDropDown(tv_choose_city)
            }
        }
        quickObserveSuccess(homeModel.mainCates) {
            hideLoading()
            mainCateList.clear()
            mainCateList.addAll(it ?: emptyList())
            // The type window is only built when the response list is non-null.
            it?.let { list ->
                typeWindow = FilterCityWindow(
                    this@ExamPaperListAty,
                    "选择类型",
                    list
                ) { it2 ->
                    if (cateId == it2.id) {
                        return@FilterCityWindow
                    }
                    // Must be set before getSubCateList so the viceCateData observer takes the
                    // auto-select branch; the paper list reloads only once sub-categories arrive.
                    hasChange = true
                    cateId = it2.id
                    tv_choose_type.text = it2.name
                    homeModel.getSubCateList(cityId, cateId)
                }
                typeWindow?.showAsDropDown(tv_choose_type)
            }
        }
        quickObserveSuccess(homeModel.viceCateData) {
            hideLoading()
            subCateList.clear()
            subCateList.addAll(it ?: emptyList())
            // 切换类型后默认选中第一个分类并刷新列表
            if (hasChange) {
                if (subCateList.isNotEmpty()) {
                    mainId = subCateList[0].id ?: 0
                    tv_choose_classify.text = subCateList[0].name
                    page = 1
                    paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
                    showLoading()
                }
                hasChange = false
            } else {
                // This branch follows a tap on the sub-category label; unlike city and type,
                // re-picking the same entry still reloads page 1.
                classifyWindow = FilterCityWindow(
                    this@ExamPaperListAty,
                    "选择分类",
                    subCateList
                ) { it2 ->
                    mainId = it2.id ?: 0
                    tv_choose_classify.text = it2.name
                    page = 1
                    paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
                    showLoading()
                }
                classifyWindow?.showAsDropDown(tv_choose_classify)
            }
        }
    }

    /**
     * Restores the last city, type and sub-category from UserCache into both the labels and the
     * filter ids.
     */
    override fun initView() {
        val lastCity = UserCache.lastCity
        tv_choose_city.text = lastCity?.shortname
        cityId = lastCity?.id ?: 0


        val lastCate = UserCache.lastCate
        tv_choose_type.text = lastCate?.name
        cateId = lastCate?.id ?: 0

        val curSubCate = UserCache.curSubCate
        tv_choose_classify.text = curSubCate?.name
        mainId = curSubCate?.id ?: 0

        srl_last_paper.setRefreshHeader(CommonHeader(this))
        srl_last_paper.setEnableLoadMore(true)
        srl_last_paper.setRefreshFooter(ClassicsFooter(this))
        srl_last_paper.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh restarts at page 1, and the page-1 branch of the observer clears
                // the list.
                page = 1
                paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request; the failure observer undoes this.
                page += 1
                paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
            }

        })

        // mainId is passed by value when the adapter is built, so later sub-category changes do
        // not reach the adapter through this argument.
        paperAdapter = LastPaperAdapter(this, mainId, paperList) {
            if (isLoading) {
                ToastUtil.toast(this@ExamPaperListAty, "当前已有下载任务，请稍后再试~")
                return@LastPaperAdapter
            }
            // Only the first entry of text_url is downloaded; rows with no entry or an empty URL
            // are ignored silently.
            val text_url = paperList[it].text_url
            if (text_url.isNullOrEmpty() || text_url!![0].url.isNullOrEmpty()) {
                return@LastPaperAdapter
            }
            checkAndLoadFile(
                this@ExamPaperListAty,
                text_url[0].url,
                createFileName(text_url[0].name, text_url[0].url),
                {
                    // The three callbacks mark the start, report progress for row it, and on
                    // finish clear isLoading and pass -1 to setLoading for that row.
                    isLoading = true
                },
                { progress ->
                    paperAdapter?.setLoading(it, progress)
                }, {
                    isLoading = false
                    paperAdapter?.setLoading(it, -1)
                }
            )
        }

        rv_last_papers.adapter = paperAdapter
        rv_last_papers.layoutManager = LinearLayoutManager(this@ExamPaperListAty)

        base_title.settingClick {
            // A new search window is created on each tap, prefilled with the current filterName;
            // submitting the same text is ignored.
            searchWindow = GapFillWindow(this@ExamPaperListAty, filterName, 1) {
                if (filterName == it) {
                    return@GapFillWindow
                }
                filterName = it
                tv_filter_name.text = filterName
                page = 1
                paperModel.getLastPaperList(cityId, cateId, mainId, filterName, page)
                showLoading()
            }
            searchWindow?.setOnDismissListener {
                // The keyboard is hidden 100 ms after the window is dismissed, using
                // tv_choose_city as its anchor view.
                tv_choose_city.postDelayed({
                    KeyboardUtils.hideSoftInput(tv_choose_city)
                }, 100)
            }
            searchWindow?.showAtLocation(tv_choose_city, Gravity.BOTTOM, 0, 0)
            KeyboardUtils.showSoftInput(tv_choose_city)
        }

        // Closes the other dropdowns first, and a tap on an open window just closes it; the first
        // tap fetches cities, later taps reuse cityList.
        tv_choose_city.setOnClick {
            typeWindow?.dismiss()
            classifyWindow?.dismiss()
            if (cityWindow?.isShowing == true) {
                cityWindow?.dismiss()
                return@setOnClick
            }
            if (cityWindow == null) {
                homeModel.getCityList()
                showLoading()
            } else {
                cityWindow?.setNewData(cityList)
                cityWindow?.showAsDropDown(tv_choose_city)
            }
        }

        tv_choose_type.setOnClick {
            cityWindow?.dismiss()
            classifyWindow?.dismiss()
            if (typeWindow?.isShowing == true) {
                typeWindow?.dismiss()
                return@setOnClick
            }
            if (typeWindow == null) {
                // Types are fetched for the cityId current at the first tap; after that,
                // mainCateList is reused as is and is not refetched when the city changes.
                homeModel.getMainCateList(cityId)
                showLoading()
            } else {
                typeWindow?.setNewData(mainCateList)
                typeWindow?.showAsDropDown(tv_choose_type)
            }
        }

        tv_choose_classify.setOnClick {
            cityWindow?.dismiss()
            typeWindow?.dismiss()
            if (classifyWindow?.isShowing == true) {
                classifyWindow?.dismiss()
                return@setOnClick
            }
            if (classifyWindow == null) {
                // The first tap requests sub-categories for the current city and type; hasChange
                // is false here, so the observer builds and shows the picker.
                homeModel.getSubCateList(cityId, cateId)
            } else {
                classifyWindow?.setNewData(subCateList)
                classifyWindow?.showAsDropDown(tv_choose_classify)
            }
        }

        // 网络错误和空数据视图高度铺满列表区域
        val layoutParams = ll_net_error.layoutParams
        // The height is the screen height minus 120 dp, the status bar and the navigation bar; for
        // example, a 2340 px screen at density 3 (360 px) with a 72 px status bar and 126 px nav
        // bar gives 1782 px.
        layoutParams.height =
            ScreenUtils.getScreenHeight() - SizeUtils.dp2px(120f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_net_error.layoutParams = layoutParams

        val layoutParams2 = ll_data_empty.layoutParams
        // The empty-data view gets the same height so both placeholders fill the list area.
        layoutParams2.height =
            ScreenUtils.getScreenHeight() - SizeUtils.dp2px(120f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams2
    }
}
