/*
 * Shows a paged list of commission records, filtered by the checked tab, above three commission
 * totals. initData requests the totals and the first page. Refresh, load-more and tab changes set
 * `page` before each request. The observers read `page` to decide whether a result replaces or
 * extends `list`. A page with fewer than 10 items is treated as the last one: load-more is turned
 * off and tv_show_all is shown.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_commission_record.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.CommissionAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CommissionRecordRsp
import solleto.com.shenzhi.solleto.vm.DistributionViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class CommissionRecordAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    /**
     * Index of the checked radio button in rg_distribution_record, starting at 0. It is passed to
     * every record request.
     */
    private var type = 0
    private var adapter: CommissionAdapter? = null
    /**
     * One-based page number. The record observer reads it when a result arrives, so it must be
     * updated before each request is sent.
     */
    private var page = 1
    /**
     * This same instance is given to the adapter and is only changed in place, so
     * notifyDataSetChanged sees every update.
     */
    private val list = ArrayList<CommissionRecordRsp>()

    override fun getLayoutId(): Int {
        return R.layout.activity_commission_record
    }

    override fun initData() {
        vModel.requestCommissionTotal()
        vModel.requestCommissionRecord(type, page)
        showLoading()
    }

    override fun initView() {
        srl_commission_record.setRefreshHeader(CommonHeader(this))
        srl_commission_record.setRefreshFooter(ClassicsFooter(this))
        srl_commission_record.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.requestCommissionRecord(type, page)
                // Closes the header after 2000 ms even if no result comes back. When page 1
                // arrives during the refresh, the observer closes it sooner.
                srl_commission_record.finishRefresh(2000)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request. After pages 1 and 2 have loaded, this
                // asks for page 3.
                page += 1
                vModel.requestCommissionRecord(type, page)
                srl_commission_record.finishLoadMore(2000)
            }
        })

        adapter = CommissionAdapter(this, list)
        rv_commission_record.adapter = adapter
        rv_commission_record.layoutManager = LinearLayoutManager(this)

        rg_distribution_record.setOnCheckedChangeListener { radioGroup, id ->
            type = radioGroup.indexOfChild(radioGroup.findViewById(id))
            page = 1
            vModel.requestCommissionRecord(type, page)
            showLoading()
        }

        // Empty view height: screen height minus 308dp and the two system bar heights
        val layoutParams = ll_data_empty.layoutParams
        layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(308f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams
    }

    override fun dataObserver() {
        // Fills the three total fields only when the result is non-null.
        quickObserveSuccess(vModel.getCommissionTotalData()) {
            hideLoading()
            if (it != null) {
                tv_all_commission.text = it.sum_money
                tv_can_withdraw.text = it.money
                tv_not_get.text = it.unsettled
            }
        }
        quickObserveSuccess(vModel.getCommissionRecordData()) {
            hideLoading()
            ll_data_empty.gone()
            tv_show_all.gone()
            // A page-1 result replaces everything shown so far. Later pages are appended.
            if (page == 1) {
                list.clear()
                if (srl_commission_record.isRefreshing) {
                    srl_commission_record.finishRefresh()
                }
                if (it.isNullOrEmpty()) {
                    ll_data_empty.visible()
                    srl_commission_record.setEnableLoadMore(false)
                } else {
                    // Seven items marks the end of the data. Exactly 10 items keeps load-more
                    // enabled.
                    if (it.size < 10) {
                        tv_show_all.visible()
                        srl_commission_record.setEnableLoadMore(false)
                    } else {
                        srl_commission_record.setEnableLoadMore(true)
                    }
                }
            } else {
                srl_commission_record.finishLoadMore()
                if (it.isNullOrEmpty() || it.size < 10) {
                    tv_show_all.visible()
                    srl_commission_record.setEnableLoadMore(false)
                } else {
                    srl_commission_record.setEnableLoadMore(true)
                }
            }
            // A null result adds nothing, but the adapter is still notified. After a page-1 clear,
            // this leaves the list empty.
            list.addAll(it ?: emptyList())
            adapter?.notifyDataSetChanged()
        }
    }
}
