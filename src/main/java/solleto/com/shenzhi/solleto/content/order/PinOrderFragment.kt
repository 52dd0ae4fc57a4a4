/*
 * Shows one status's pin orders in a paged, pull-to-refresh list and routes each row action either
 * to OrderViewModel or to another screen. loadData reads the status argument and requests the
 * current page. The list observer clears the rows on page 1, appends every page, and turns off
 * load-more once a page comes back short. A successful cancel or confirm-receipt posts
 * "refresh_order_list" on LiveEventBus, and this fragment's observer answers it by going back to
 * page 1. Changing an address takes two steps: onChangeAddress stores the order id, and
 * onActivityResult sends it with the picked address.
 */
package solleto.com.shenzhi.solleto.content.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.address.AddressListActivity
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.response.PinOrderRsp
import solleto.com.shenzhi.solleto.vm.OrderViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class PinOrderFragment : BaseFragment() {

    @BindViewModel
    lateinit var vModel: OrderViewModel

    /**
     * The same list instance is handed to OrderAdapter in initView, so it is changed in place and
     * then notifyDataSetChanged is called; assigning a new list would leave the adapter showing
     * the old one.
     */
    private val orderList = arrayListOf<PinOrderRsp.PinOrder>()
    private var orderAdapter: OrderAdapter<PinOrderRsp.PinOrder>? = null
    /**
     * Read from the "status" argument in loadData, with 0 when it is absent, and sent with every
     * list request.
     */
    private var status = 0
    /**
     * Holds the order id between onChangeAddress and the address result in onActivityResult.
     */
    private var editOrderId = 0
    /**
     * Pages start at 1: refresh and the bus event set it back to 1, and load-more adds one before
     * it sends the request.
     */
    private var page = 1

    companion object {
        /**
         * The status is kept in the arguments Bundle under "status", so it is still there when the
         * fragment is recreated, and loadData reads it back from there.
         */
        fun newInstance(status: Int): PinOrderFragment {
            val fragment = PinOrderFragment()
            val bundle = Bundle()
            bundle.putInt("status", status)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun dataObserver() {
        // Any posted string triggers a reload from page 1; the payload itself is ignored.
        LiveEventBus.get<String>("refresh_order_list").observe(this) {
            page = 1
            loadData()
        }
        // Example: a first page of 10 rows clears the list and enables load-more. A second page of
        // 4 rows is appended to give 14 rows, turns load-more off and shows tv_show_all.
        quickObserveSuccess(vModel.pinOrderListData) {
            hideLoading()
            requireView().findViewById<LinearLayout>(R.id.ll_data_empty).gone()
            requireView().findViewById<TextView>(R.id.tv_show_all).gone()
            if (page == 1) {
                // finishRefresh() is called only when isRefreshing reports the layout is refreshing, so a first load
                // that did not come from a pull skips it.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).isRefreshing) requireView().findViewById<SmartRefreshLayout>(
                    R.id.srl_order
                ).finishRefresh()
                // Only page 1 clears the list, so each later page is added after the rows already
                // shown.
                orderList.clear()
                if (it?.list.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(false)
                } else {
                    // Ten rows is treated as a full page: a shorter first page is taken as the
                    // only page, so loading more is turned off with setEnableLoadMore(false) and tv_show_all is
                    // shown.
                    if (it!!.list.size < 10) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(false)
                        requireView().findViewById<TextView>(R.id.tv_show_all).visible()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(true)
                    }
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).finishLoadMore()
                // On later pages, an empty or short page ends paging the same way. finishLoadMore() is called
                // first so the footer stops loading whatever came back.
                if (it?.list.isNullOrEmpty() || it!!.list.size < 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(false)
                    requireView().findViewById<TextView>(R.id.tv_show_all).visible()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(true)
                }
            }
            // A null response body adds nothing, because it is treated as an empty list.
            orderList.addAll(it?.list ?: emptyList())
            orderAdapter?.notifyDataSetChanged()
        }
        quickObserveSuccess(vModel.cancelOrderData) {
            hideLoading()
            ToastUtil.toast(this, "取消订单成功")
            // The list is not edited locally here; the bus event reloads it from page 1 instead.
            LiveEventBus.get<String>("refresh_order_list").post("")
        }
        quickObserveSuccess(vModel.changeAddressData) {
            hideLoading()
            // Unlike cancel and confirm-receipt, an address change posts no refresh, so the list
            // keeps its current rows.
            ToastUtil.toast(this, "地址修改成功")
        }
        quickObserveSuccess(vModel.sureGotData) {
            hideLoading()
            ToastUtil.toast(this, "确认收货成功")
            LiveEventBus.get<String>("refresh_order_list").post("")
        }
    }

    override fun initView() {
        //初始化刷新控件
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).run {
            setRefreshHeader(CommonHeader(requireContext()))
            setRefreshFooter(ClassicsFooter(requireContext()))
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    vModel.getPinOrderList(status, page)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page += 1
                    vModel.getPinOrderList(status, page)
                }
            })
        }

        // The listener gets each row as OrderRsp. Pay and after-sale open other activities, while
        // cancel, confirm-receipt and address change go through the view model with the loading
        // indicator shown.
        orderAdapter = OrderAdapter(requireContext(), orderList)
        orderAdapter?.setListener(object : OrderAdapter.Listener {

            override fun onDetail(bean: OrderRsp) {

            }

            override fun onPay(bean: OrderRsp) {
                val intent = Intent(context, CreateOrderAty::class.java)
                // The row's id, type and shop_id are passed under the keys orderId, goodsType and
                // goodsId.
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("orderId" to bean.id, "goodsType" to bean.type, "goodsId" to bean.shop_id))
                activity?.startActivity(intent)
            }

            override fun onCancel(bean: OrderRsp) {
                vModel.cancelOrder(bean.id)
                // The loading indicator shown here is hidden in the cancelOrderData observer when
                // the call succeeds.
                showLoading()
            }

            override fun onChangeAddress(bean: OrderRsp) {
                editOrderId = bean.id
                // Request code 88 is the one onActivityResult checks; the "fromOrder" extra is set
                // to true for the address list.
                startActivityForResult(Intent(requireContext(), AddressListActivity::class.java).putExtra("fromOrder", true), 88)
            }

            override fun onSureGot(bean: OrderRsp) {
                vModel.sureGot(bean.id)
                showLoading()
            }

            override fun onLogistics(bean: OrderRsp) {

            }

            override fun onEvaluate(bean: OrderRsp) {

            }

            override fun onAfterSale(bean: OrderRsp) {
                val intent = Intent(context, SoldAfterStep1Activity::class.java)
                // The whole row object is passed under "orderModel".
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("orderModel" to bean))
                activity?.startActivity(intent)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = orderAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<LinearLayout>(R.id.ll_data_empty).apply {
            layoutParams = layoutParams.apply {
                // The height is the screen height minus 92 dp, the status bar and the navigation bar.
                height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            }
        }
    }

    override fun loadData() {
        // The status is read again on each load, so reloads started by the bus event also use the
        // fragment's argument.
        status = arguments?.getInt("status") ?: 0
        // This uses the current value of page, which starts at 1 and is reset to 1 by the bus
        // observer before it calls this method.
        vModel.getPinOrderList(status, page)
        showLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a result that is not OK, is ignored, and so is a result with
        // no "address" extra.
        if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            val addressRsp = data?.getSerializableExtra("address") as AddressRsp?
            if (addressRsp != null) {
                // Pairs the picked address id with the order id that onChangeAddress stored most
                // recently.
                vModel.changeOrderAddress(editOrderId, addressRsp.id)
                showLoading()
            }
        }
    }

}
