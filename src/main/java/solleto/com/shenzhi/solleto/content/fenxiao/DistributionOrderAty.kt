/*
 * Shows a paged list of orders that can be refreshed and extended: page 1 loads on start, and the
 * pull-to-refresh and load-more listeners ask the view model for more. The page counter is shared
 * state. The listeners set it before each request, and the result observer reads it to decide
 * whether to replace or append rows. A batch of 15 items counts as a full page and keeps load-more
 * on; a smaller batch ends paging.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_distribution_order_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.DistributionOrderAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.OrderListRsp
import solleto.com.shenzhi.solleto.vm.DistributionViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class DistributionOrderAty: BaseActivity() {


    @BindViewModel
    lateinit var vModel: DistributionViewModel

    private var adapter: DistributionOrderAdapter?=null
    /**
     * The adapter holds this same list, so it is only cleared or appended in place and then the
     * adapter is notified.
     */
    private var orderList = ArrayList<OrderListRsp.OrderItem>()
    private var page=1


    override fun getLayoutId(): Int {
        return R.layout.activity_distribution_order_list
    }

    override fun initView() {
        adapter= DistributionOrderAdapter(this,orderList)
        rv_order.adapter=adapter
        rv_order.layoutManager= LinearLayoutManager(this)
        srl_order.setRefreshHeader(CommonHeader(this))
        srl_order.setRefreshFooter(ClassicsFooter(this))
        srl_order.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the observer clear the old rows instead of appending to
                // them.
                page=1
                vModel.requestOrderList(0,page)
                // The 2000 ms delay ends the spinner even without a result; a successful result
                // finishes it sooner in the observer.
                srl_order.finishRefresh(2000)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // After the first page, the first load-more asks for page 2, then page 3, and so
                // on.
                page++
                vModel.requestOrderList(0,page)
                srl_order.finishLoadMore(2000)
            }

        })
    }

    override fun initData() {
        vModel.requestOrderList(0,page)
        // The loading indicator is hidden only in the success observer.
        showLoading()
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.orderListResult(),{rsp->
            hideLoading()
            tv_show_all.gone()
            ll_data_empty.gone()
            if (page==1){
                orderList.clear()
                if (srl_order.isRefreshing){
                    srl_order.finishRefresh()
                }
                if (rsp?.list.isNullOrEmpty()){
                    ll_data_empty.visible()
                    // With no rows, paging is turned off so no load-more footer follows the empty
                    // view.
                    srl_order.setEnableLoadMore(false)
                }else{
                    // fewer than 15 items means this is the last page
                    if (rsp!!.list.size<15){
                        tv_show_all.visible()
                        srl_order.setEnableLoadMore(false)
                    }else{
                        srl_order.setEnableLoadMore(true)
                    }
                }
            }else{
                srl_order.finishLoadMore()
                // An empty later page means the previous page held exactly 15 items and nothing
                // more remains.
                if (rsp?.list.isNullOrEmpty()){
                    tv_show_all.visible()
                    srl_order.setEnableLoadMore(false)
                }else{
                    if (rsp!!.list.size<15){
                        tv_show_all.visible()
                        srl_order.setEnableLoadMore(false)
                    }else{
                        srl_order.setEnableLoadMore(true)
                    }
                }
            }
            // On page 1 the list was just cleared, so this replaces it; later pages append, and a
            // null result adds nothing.
            orderList.addAll(rsp?.list?: emptyList())
            adapter?.notifyDataSetChanged()
        })
    }




}
