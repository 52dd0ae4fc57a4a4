/*
 * Shows one paged list on a discovery tab, either articles or job positions, chosen by the "type"
 * argument, and loads its pages through HomeViewModel. Refresh, load-more and the sort, category
 * and state popups each update the shared query fields (page, sortPos, status, mainIds, cityId)
 * and then call getData. The articles or positions observer then clears the list on page 1 or
 * appends to it, and toggles load-more. City and tab changes arrive from LiveEventBus. initData
 * seeds the city and category from UserCache, and initView reads the type and picks the adapter.
 */
package solleto.com.shenzhi.solleto.content.found

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.fragment_found_item.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.found.adapter.ArticleAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.ExamDynamicAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.ExamLastpaperAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.PositionAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.popupwindow.FilterTypeWindow
import solleto.com.shenzhi.solleto.popupwindow.SortOrStateWindow
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.response.PositionRsp
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * Fragment whose query fields are mutable state, read by getData and written by every filter
 * callback.
 */
class FoundItemFragment : BaseFragment(),IMvvmFragment {

    /**
     * Default until initView reads the arguments: 2 selects positions, 1 articles with counters, 4
     * last papers, any other value the dynamic list.
     */
    private var type = 1

    val states = arrayListOf("即将报名","正在报名","结束报名")
    var status:Int? = null//报名状态，为 states 下标加1
    private var articleAdapter:ArticleAdapter? = null
    private var positionAdapter:PositionAdapter<PositionRsp.PositionItem>? = null
    private var examDynamicAdapter:ExamDynamicAdapter? = null
    private var lastpaperAdapter:ExamLastpaperAdapter? = null

    /**
     * Index into sortArray; 0 maps to null, meaning no sort value is sent.
     */
    var sortPos = 0
    private var sortWindow: SortOrStateWindow? = null
    /**
     * Passed as the sort argument, so sortPos 2 sends "release_time desc".
     */
    private val sortArray = arrayListOf(null,"is_hot desc","release_time desc")//排序 可选

    private var stateWindow:SortOrStateWindow? = null
    /**
     * One list instance backs the article, last paper and dynamic adapters; it is mutated in place
     * so notifyDataSetChanged shows the new rows.
     */
    private var articleList:MutableList<ArticleRsp.ArticleItem> = mutableListOf()//文章
    private var positionList:ArrayList<PositionRsp.PositionItem> = arrayListOf()//职位
    private var typeWindow:FilterTypeWindow? = null

    private var cityId = 0//城市ID
    /**
     * From the type popup this holds comma-joined ids with a trailing comma, e.g. ids 3 and 7 give
     * "3,7,"; from the cache it is a single id, "0" when none is cached.
     */
    var mainIds = ""//类型ID
    /**
     * Page 1 replaces the list contents; higher pages append.
     */
    var page = 1//页数

    @BindViewModel
    lateinit var viewModel: HomeViewModel

    companion object {
        /**
         * Stores the type in the arguments under "type", where initView reads it back.
         */
        fun newInstance(type:Int):FoundItemFragment{
            return FoundItemFragment().apply {
                this.arguments = Bundle().apply {
                    putInt("type",type)
                }
            }
        }
    }

    /**
     * Leaves page untouched, so callers set page before calling; type 2 asks for positions, every
     * other type asks for articles.
     */
    fun getData(){
        if(type == 2){
            viewModel.requestPositions(type,cityId,mainIds,page,status,sortArray[sortPos])
        }else{
            viewModel.requestArticles(type,cityId,mainIds,page,status,sortArray[sortPos])
        }

    }

    override fun dataObserver() {

        // Closes any open popup when the parent switches tabs, so it is not left floating over
        // another tab.
        LiveEventBus.get<String>("tab_changed_found").observe(this) {
            sortWindow?.dismiss()
            typeWindow?.dismiss()
            stateWindow?.dismiss()
        }

        // A new city resets the category to the cached one, labels it as one selection, syncs the
        // popup checks and reloads from page 1.
        LiveEventBus.get<Int>("city_changed_found").observe(this){ cityID ->
            cityId = cityID
            mainIds = (UserCache.lastCate?.id ?: 0).toString()
            tv_choose_type.text = "已选(1)"
            typeWindow?.setCheck(mainIds)
            page = 1
            getData()
        }

        // A page with fewer than 10 items counts as the last one: 7 items on page 1 disable
        // load-more and show the "all shown" hint, while exactly 10 keep load-more on.
        quickObserveSuccess(viewModel.articles){
            hideLoading()
            ll_data_empty.hide()
            tv_show_all.hide()
            if (page==1) {
                articleList.clear()
                if(srl_found_item.isRefreshing){
                    srl_found_item.finishRefresh()
                }
                if(it?.list.isNullOrEmpty()){
                    ll_data_empty.show()
                    srl_found_item.setEnableLoadMore(false)
                }else{
                    if(it!!.list.size<10){
                        srl_found_item.setEnableLoadMore(false)
                        tv_show_all.show()
                    }else{
                        srl_found_item.setEnableLoadMore(true)
                    }

                }
                // Scrolls back to the top only when a first page arrives, so new filter results
                // start at the top while appended pages keep the position.
                rv_position.scrollToPosition(0)
            }else{
                srl_found_item.finishLoadMore()
                if(it?.list.isNullOrEmpty() || it!!.list.size<10){
                    srl_found_item.setEnableLoadMore(false)
                    tv_show_all.show()
                }else{
                    srl_found_item.setEnableLoadMore(true)
                }
            }
            articleList.addAll(it?.list ?: listOf())
            // Notifies whichever adapter initView built for this type; the others are null and
            // skipped.
            when(type){
                1->{
                    articleAdapter?.notifyDataSetChanged()
                }
                4->{
                    lastpaperAdapter?.notifyDataSetChanged()
                }
                else->{
                    examDynamicAdapter?.notifyDataSetChanged()
                }
            }
            // Fills the today, enrolling and finished counters, which are visible only for type 1.
            tv_add_count.text = it?.today.toString()
            tv_now_count.text = it?.enrolling.toString()
            tv_over_count.text = it?.over.toString()
        }

        // Same paging rules as the article observer, applied to positionList and positionAdapter.
        quickObserveSuccess(viewModel.positions){
            hideLoading()
            ll_data_empty.hide()
            tv_show_all.hide()
            if (page==1) {
                positionList.clear()
                if(srl_found_item.isRefreshing){
                    srl_found_item.finishRefresh()
                }
                if(it?.list.isNullOrEmpty()){
                    ll_data_empty.show()
                    srl_found_item.setEnableLoadMore(false)
                }else{
                    if(it!!.list.size<10){
                        srl_found_item.setEnableLoadMore(false)
                        tv_show_all.show()
                    }else{
                        srl_found_item.setEnableLoadMore(true)
                    }

                }
                rv_position.scrollToPosition(0)
            }else{
                srl_found_item.finishLoadMore()
                if(it?.list.isNullOrEmpty() || it!!.list.size<10){
                    srl_found_item.setEnableLoadMore(false)
                    tv_show_all.show()
                }else{
                    srl_found_item.setEnableLoadMore(true)
                }
            }
            positionList.addAll(it?.list ?: listOf())
            positionAdapter?.notifyDataSetChanged()
        }

        //类型
        quickObserveSuccess(viewModel.mainCates){
            // Categories are fetched only when the type button is tapped with no popup built yet,
            // so this builds the popup and shows it right away.
            if(it.isNullOrEmpty()){
                ToastUtil.showAppToast("没有类型供筛选")
            }else{
                // Selection callback rebuilds mainIds and reloads from page 1; later taps reuse
                // this window.
                typeWindow = FilterTypeWindow(this.requireActivity(),it) { ids ->
                    val sb = StringBuilder()
                    ids.forEach { cid ->
                        sb.append(cid.id.toString()+",")
                    }
                    mainIds = sb.toString()
                    page = 1
                    getData()
                    showLoading()
                    // Label shows the count, e.g. two picks give "已选(2)"; with no picks mainIds
                    // becomes empty and the label resets.
                    tv_choose_type.text = if(ids.isEmpty()) "考试类型" else "已选(${ids.size})"
                }
                typeWindow?.setCheck(mainIds)
                typeWindow?.showAsDropDown(ll_filter_position)
            }

        }

    }

    override fun initData() {
        // Falls back to 0 when no city or category is cached.
        cityId = UserCache.lastCity?.id ?: 0
        mainIds = (UserCache.lastCate?.id ?: 0).toString()
        tv_choose_type.text = "已选(1)"
    }

    override fun initView() {
        //初始化下拉刷新、上拉加载
        srl_found_item.setRefreshHeader(CommonHeader(requireContext()))
        srl_found_item.setRefreshFooter(ClassicsFooter(requireContext()))
        srl_found_item.setEnableLoadMore(true)
        srl_found_item.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getData()
            }

        })

        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments is null.
        type = arguments?.getInt("type") ?: 1

        // Type decides the adapter and whether the filter bar and counters are visible.
        when(type){
            1->{
                ll_filter_position.visibility = View.VISIBLE
                ll_position_count.visibility = View.VISIBLE
                articleAdapter = ArticleAdapter(requireContext(),articleList)
                rv_position.adapter = articleAdapter
            }
            2->{
                ll_filter_position.visibility = View.VISIBLE
                ll_position_count.visibility = View.GONE
                positionAdapter = PositionAdapter(requireContext(),positionList)
                rv_position.adapter = positionAdapter
            }
            4->{
                ll_filter_position.visibility = View.GONE
                ll_position_count.visibility = View.GONE
                lastpaperAdapter = ExamLastpaperAdapter(articleList)
                rv_position.adapter = lastpaperAdapter
            }
            else->{
                ll_filter_position.visibility = View.GONE
                ll_position_count.visibility = View.GONE
                // Item taps open DynamicDetailActivity, passing the item id and this fragment's
                // type as string extras "id" and "title".
                examDynamicAdapter = ExamDynamicAdapter(articleList){
                    val intent = Intent(context, DynamicDetailActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to "${it.id}","title" to "$type"))
                    activity?.startActivity(intent)
                }
                rv_position.adapter = examDynamicAdapter
            }
        }

        rv_position.layoutManager = LinearLayoutManager(requireContext())

        // Closes the other popups, then toggles this one; a new window is built on each open, with
        // the current sortPos preselected.
        tv_choose_sort.setOnClickListener {
            typeWindow?.dismiss()
            stateWindow?.dismiss()
            if (sortWindow?.isShowing != true) {
                sortWindow = SortOrStateWindow(this.requireActivity(),1, sortPos) { intType ->
                    sortPos = intType
                    page = 1
                    getData()
                    showLoading()
                }
                sortWindow?.showAsDropDown(ll_filter_position)
            } else {
                sortWindow?.dismiss()
            }
        }

        // If the category window exists it toggles; otherwise it requests categories for the
        // cached city, and the mainCates observer shows the result.
        tv_choose_type.setOnClickListener {
            sortWindow?.dismiss()
            stateWindow?.dismiss()
            typeWindow?.let {
                if(it.isShowing){
                    it.dismiss()
                }else{
                    it.showAsDropDown(ll_filter_position)
                }
            }?:run {
                viewModel.getMainCateList(UserCache.lastCity?.id ?: 0)
            }
        }

        tv_choose_state.setOnClickListener {
            typeWindow?.dismiss()
            sortWindow?.dismiss()
            if (stateWindow?.isShowing != true) {
                // Preselects status minus 1, or -1 when no state is chosen; picking index 1
                // ("正在报名") stores status 2 and shows that label.
                stateWindow = SortOrStateWindow(this.requireActivity(),2, (status?.minus(1)) ?: -1) { intType ->
                    status = intType+1
                    page = 1
                    getData()
                    showLoading()
                    tv_choose_state.text = states[intType]
                }
                stateWindow?.showAsDropDown(ll_filter_position)
            } else {
                stateWindow?.dismiss()
            }
        }
        // Sizes the empty-state view to the screen height minus 220dp, the status bar and the
        // navigation bar.
        ll_data_empty.layoutParams = ll_data_empty.layoutParams.apply {
            height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(220f)-BarUtils.getStatusBarHeight()-BarUtils.getNavBarHeight()
        }
    }

    /**
     * Loads the first page with the fields that initData and initView set, and shows the loading
     * indicator.
     */
    override fun loadData() {
        super.loadData()
        getData()
        showLoading()
    }

    override fun getLayoutId() = R.layout.fragment_found_item
}
