/*
 * Shows a paged list of gauge history records in a pull-to-refresh RecyclerView, requesting pages
 * from the view model and appending each result to one shared list. The refresh listener resets or
 * advances the page counter before each request. dataObserver reads that same counter to decide
 * whether to clear the list, which refresh or load-more animation to finish, and whether more
 * pages may be loaded. A page with fewer than 10 items is treated as the last. initData issues the
 * first request for page 1 and shows the loading indicator.
 */
package solleto.com.shenzhi.solleto.content.exam.gauge

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_gauge_history.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.adapter.GaugeRecordAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.vm.MockViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * description :Mock testing 历史记录
 */
class GaugeHistoryActivity : BaseActivity() {
    @BindViewModel
    lateinit var gaugeModel: MockViewModel
    private var listAdapter: GaugeRecordAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_gauge_history
    }

    override fun initView() {
        srl_gauge_list.setRefreshHeader(CommonHeader(this))
        srl_gauge_list.setEnableLoadMore(true)
        srl_gauge_list.setRefreshFooter(ClassicsFooter(this))
        srl_gauge_list.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts at page 1 so the observer clears the list before adding the new
                // results.
                page = 1
                gaugeModel.getGaugeHistory(page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The counter is raised before the request so the observer sees a page above 1 and
                // appends instead of clearing.
                page++
                gaugeModel.getGaugeHistory(page)
            }
        })
        // The adapter is given the same gaugeList instance that the observer clears and refills,
        // so notifyDataSetChanged shows those changes.
        listAdapter = GaugeRecordAdapter(this, gaugeList)
        rv_gauge_list.adapter = listAdapter
        rv_gauge_list.layoutManager = LinearLayoutManager(this)
        val layoutParams: ViewGroup.LayoutParams = ll_data_empty.layoutParams
        // The empty-state view fills the screen minus 44dp and the status and navigation bars,
        // e.g. a 2000px screen at 3x density with a 60px status bar and a 120px navigation bar
        // gives 2000-132-60-120=1688.
        layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams
    }

    override fun dataObserver() {
        quickObserveSuccess(gaugeModel.gaugeHistoryData) {
            ll_net_error.visibility = View.GONE
            ll_data_empty.visibility = View.GONE
            tv_show_all.visibility = View.GONE
            hideLoading()
            if (page == 1) {
                // 下拉刷新默认只有第一页
                if (srl_gauge_list.isRefreshing) {
                    // 是否在刷新
                    srl_gauge_list.finishRefresh()
                }
                gaugeList.clear()
                if (it?.list.isNullOrEmpty()) {
                    ll_data_empty.visibility = View.VISIBLE
                    srl_gauge_list.setEnableLoadMore(false)
                } else {
                    // Fewer than 10 items on the first page means no further page, e.g. 7 items
                    // disables load-more and shows the "show all" label.
                    if (it?.list!!.size < 10) {
                        srl_gauge_list.setEnableLoadMore(false)
                        tv_show_all.visibility = View.VISIBLE
                    } else {
                        srl_gauge_list.setEnableLoadMore(true)
                    }
                }
            } else {
                srl_gauge_list.finishLoadMore()
                if (it?.list.isNullOrEmpty()) {
                    srl_gauge_list.setEnableLoadMore(false)
                    tv_show_all.visibility = View.VISIBLE
                } else {
                    if (it?.list!!.size >= 10) {
                        srl_gauge_list.setEnableLoadMore(true)
                    } else {
                        srl_gauge_list.setEnableLoadMore(false)
                        tv_show_all.visibility = View.VISIBLE
                    }
                }
            }
            // Runs for both branches: after a first-page result the list was cleared above,
            // otherwise the page is appended, and a null list adds nothing.
            gaugeList.addAll(it?.list ?: emptyList())
            listAdapter?.notifyDataSetChanged()
        }
    }

    private var page = 1
    private val gaugeList: MutableList<GaugeRsp.GaugeListRsp> = ArrayList()

    override fun initData() {
        gaugeModel.getGaugeHistory(page)
        showLoading()
    }
}
