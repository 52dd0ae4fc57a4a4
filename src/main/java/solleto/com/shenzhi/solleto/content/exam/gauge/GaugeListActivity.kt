/*
 * Shows a paged list of gauge records for the user's last city and category, with pull-to-refresh,
 * load-more and an empty view. The page field is shared state: the first load, refresh, load-more
 * and the "gauge_state_change" event each set or increment it before calling getGaugeList. The
 * single success observer then reads page to choose between replacing and appending results. A
 * result of fewer than 10 items is treated as the last page.
 */
package solleto.com.shenzhi.solleto.content.exam.gauge

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_gauge_list.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.GaugeListAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.vm.MockViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class GaugeListActivity : BaseActivity() {

    @BindViewModel
    lateinit var gaugeModel: MockViewModel

    private var listAdapter: GaugeListAdapter? = null
    /**
     * The adapter holds this same list instance, so the observer changes it in place and then
     * calls notifyDataSetChanged; assigning a new list here would leave the adapter showing stale
     * data.
     */
    private val gaugeList = mutableListOf<GaugeRsp.GaugeListRsp>()
    /**
     * Page of the most recent request; the value 1 tells the observer to clear gaugeList before
     * adding.
     */
    private var page = 1

    override fun getLayoutId() = R.layout.activity_gauge_list

    override fun initView() {
        base_title.settingClick {
            startActivity(Intent(this, GaugeHistoryActivity::class.java))
        }
        srl_gauge_list.apply {
            setRefreshHeader(CommonHeader(this@GaugeListActivity))
            setEnableLoadMore(true)
            setRefreshFooter(ClassicsFooter(this@GaugeListActivity))
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    // A missing last city or category is sent as id 0.
                    gaugeModel.getGaugeList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    gaugeModel.getGaugeList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
                }

            })

        }
        listAdapter = GaugeListAdapter(this, gaugeList)
        rv_gauge_list.adapter = listAdapter
        rv_gauge_list.layoutManager = LinearLayoutManager(this)
        // Let the empty view fill the screen below the 44dp title and the system bars
        val layoutParams =ll_data_empty.layoutParams
        // For example, a 2000px screen with a 132px title, 72px status bar and 96px navigation bar
        // gives an empty view 1700px tall.
        layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams
    }

    override fun initData() {
        gaugeModel.getGaugeList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
        // The loading indicator is hidden only in the success observer.
        showLoading()
    }

    override fun dataObserver() {
        quickObserveSuccess(gaugeModel.gaugeListData) {
            hideLoading()
            ll_net_error.visibility = View.GONE
            ll_data_empty.visibility = View.GONE
            tv_show_all.visibility = View.GONE
            // A first page comes from the initial load, a refresh or a state-change event, so
            // earlier items are discarded.
            if (page == 1) {
                if (srl_gauge_list.isRefreshing) {
                    srl_gauge_list.finishRefresh()
                }
                gaugeList.clear()
                if (it?.list.isNullOrEmpty()) {
                    ll_data_empty.visibility = View.VISIBLE
                    srl_gauge_list.setEnableLoadMore(false)
                } else if (it?.list!!.size < 10) {
                    srl_gauge_list.setEnableLoadMore(false)
                    tv_show_all.visibility = View.VISIBLE
                } else {
                    srl_gauge_list.setEnableLoadMore(true)
                }
            } else {
                // A page after the first is appended, and an empty result also marks the end of
                // the list.
                srl_gauge_list.finishLoadMore()
                if (it?.list.isNullOrEmpty()) {
                    srl_gauge_list.setEnableLoadMore(false)
                    tv_show_all.visibility = View.VISIBLE
                } else if (it?.list!!.size < 10) {
                    srl_gauge_list.setEnableLoadMore(false)
                    tv_show_all.visibility = View.VISIBLE
                } else {
                    srl_gauge_list.setEnableLoadMore(true)
                }
            }
            // Both branches end here, so a null list adds nothing.
            gaugeList.addAll(it?.list ?: listOf())
            listAdapter?.notifyDataSetChanged()
        }
        // Any state-change event reloads from page 1, which clears the list in the observer.
        LiveEventBus.get<String>("gauge_state_change").observe(this) {
            page = 1
            gaugeModel.getGaugeList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
        }
    }
}
