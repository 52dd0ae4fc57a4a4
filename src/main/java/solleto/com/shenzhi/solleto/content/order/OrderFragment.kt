/*
 * Shows a paged list of orders for the status given in the fragment arguments and lets the user
 * act on each one. `loadData` and the refresh and load-more listeners all call
 * `vModel.getOrderList(status, page)`. The `orderListData` observer then either replaces or
 * extends `orderList`, which the adapter shares, and decides whether load-more stays enabled.
 * Cancel, confirm-receipt and cancel-refund succeed by posting "refresh_order_list" on
 * `LiveEventBus`; the bus observer resets `page` to 1 and reloads. An address change launches
 * `AddressListActivity` with request code 88, and `editOrderId` carries the order id across that
 * round trip.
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
import com.telnovel.ktwing.ext.hideView
import com.telnovel.ktwing.ext.showView

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.address.AddressListActivity
import solleto.com.shenzhi.solleto.content.person.BindOrUnbindWxAty
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.vm.OrderViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class OrderFragment : BaseFragment() {
    companion object {
        /**
         * The status is stored under the key "status", which `loadData` reads back with 0 as the
         * fallback.
         */
        fun newInstance(status: Int): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putInt("status", status)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays 0 until `loadData` reads the arguments, so the refresh listener relies on `loadData`
     * having run first.
     */
    private var status: Int = 0
    /**
     * One-based page number. The list observer treats page 1 as replace-the-list and any other
     * page as append.
     */
    private var page: Int = 1
    /**
     * Set when an address change starts and read in `onActivityResult` once the picked address
     * comes back.
     */
    private var editOrderId: Int = 0

    private var orderAdapter: OrderAdapter<OrderRsp>? = null
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * `notifyDataSetChanged` rather than being reassigned.
     */
    private val orderList: ArrayList<OrderRsp> = arrayListOf()

    @BindViewModel
    lateinit var vModel: OrderViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun dataObserver() {
        // A post on this key reloads the first page for every observer of it. This includes this
        // fragment's own success handlers below.
        LiveEventBus.get<String>("refresh_order_list")
            .observe(this) {
                page = 1
                loadData()
            }
        // Handles only successful responses. It hides the empty view and end text first, then
        // re-shows whichever the page outcome calls for.
        vModel.orderListData.quickObserveSuccess {
            hideLoading()
            val msgEmpty: LinearLayout = requireView().findViewById(R.id.ll_data_empty)
            msgEmpty.hideView()

            val tvShowAll: TextView = requireView().findViewById(R.id.tv_show_all)
            tvShowAll.hideView()
            // On the first page, the loaded rows replace the old ones. For example, 7 rows disable
            // load-more and show the end text, while 10 rows keep load-more on; 10 is the page
            // size assumed throughout.
            if (page == 1) {
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).isRefreshing) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).finishRefresh()
                }
                orderList.clear()
                if (it.isNullOrEmpty()) {
                    val msgEmpty: LinearLayout = requireView().findViewById(R.id.ll_data_empty)
                    msgEmpty.showView()

                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(false)
                } else {//数据不足一页时不再加载更多
                    if (it.size < 10) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(false)

                        val tvShowAll: TextView = requireView().findViewById(R.id.tv_show_all)
                        tvShowAll.showView()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(true)
                    }
                }
            } else {
                // On a later page, 10 or more rows keep load-more on. Fewer rows, an empty result
                // or a null result end paging and show the end text.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).finishLoadMore()
                if (!it.isNullOrEmpty() && it.size >= 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setEnableLoadMore(false)

                    val tvShowAll: TextView = requireView().findViewById(R.id.tv_show_all)
                    tvShowAll.showView()
                }
            }
            // A null result adds nothing. On page 1 this runs after the clear, so the list ends up
            // empty.
            orderList.addAll(it ?: emptyList())
            orderAdapter?.notifyDataSetChanged()
        }
        vModel.cancelOrderData.quickObserveSuccess {
            hideLoading()
            ToastUtil.toast(this@OrderFragment, "取消成功")
            // The toast comes first, then the reload triggered through the bus.
            LiveEventBus.get<String>("refresh_order_list").post("")
        }
        // Unlike the other actions, this posts no refresh event, so the list is not reloaded after
        // an address change.
        vModel.changeAddressData.quickObserveSuccess {
            hideLoading()
            ToastUtil.toast(this@OrderFragment, "地址修改成功")
        }
        vModel.sureGotData.quickObserveSuccess {
            hideLoading()
            ToastUtil.toast(this@OrderFragment, "确认收货成功")
            LiveEventBus.get<String>("refresh_order_list").post("")
        }
        vModel.cancelRefundData.quickObserveSuccess {
            hideLoading()
            ToastUtil.toast(this@OrderFragment, "取消成功")
            LiveEventBus.get<String>("refresh_order_list").post("")
        }
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setRefreshHeader(CommonHeader(requireContext() ))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setRefreshFooter(ClassicsFooter(requireContext() ))
        // Pull-to-refresh restarts at page 1, and load-more advances the page before asking for
        // it.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_order).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.getOrderList(status, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                vModel.getOrderList(status, page)
            }
        })

        // The adapter is created over `orderList`; its action callbacks route each button to the
        // view model or to another screen.
        orderAdapter = OrderAdapter(requireContext() , orderList)
        orderAdapter?.let { adapter ->
            adapter.setOnOrderActionListener(object : OrderAdapter.OnOrderActionListener {
                override fun cancelOrder(bean: OrderRsp) {
                    // The request goes out only after the user confirms. The loading indicator is
                    // hidden again by the matching success observer.
                    TipDialog(requireContext() ).setContent("是否确认取消订单？").setOnConfirmListener {
                        vModel.cancelOrder(bean.id)
                        showLoading()
                    }.show()
                }

                override fun changeAddress(bean: OrderRsp) {
                    editOrderId = bean.id
                    // Request code 88 and the "fromOrder" flag are what `onActivityResult` checks
                    // to accept the returned address.
                    startActivityForResult((Intent(requireContext() , AddressListActivity::class.java).apply {
                        putExtra("fromOrder", true)
                    }), 88)
                }

                override fun confirmReceipt(bean: OrderRsp) {
                    vModel.sureGot(bean.id)
                    showLoading()
                }

                override fun applyAfterSale(bean: OrderRsp) {
                    // Orders with `pay_type` 1 need a stored WeChat user id before after-sale can
                    // start; without one, the user is offered the binding screen instead. All
                    // other orders go straight to `SoldAfterStep1Activity` with the whole order.
                    if (bean.pay_type == 1) {
                        if (UserCache.getWxUserId().isNullOrEmpty()) {
                            TipDialog(requireContext() ).setContent("您尚未绑定微信，是否立即绑定？").setOnConfirmListener {
                                val intent = Intent(context, BindOrUnbindWxAty::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("isFromOrder" to true))
                                activity?.startActivity(intent)
                            }.show()
                        } else {
                            val intent = Intent(context, SoldAfterStep1Activity::class.java)
                            IntentHelper.fillIntent(intent, arrayOf("orderModel" to bean))
                            activity?.startActivity(intent)
                        }
                    } else {
                        val intent = Intent(context, SoldAfterStep1Activity::class.java)
                        IntentHelper.fillIntent(intent, arrayOf("orderModel" to bean))
                        activity?.startActivity(intent)
                    }
                }

                override fun cancelAfterSale(bean: OrderRsp) {
                    TipDialog(requireContext() ).setContent("是否确认取消售后？").setOnConfirmListener {
                        vModel.cancelRefund(bean.id)
                        showLoading()
                    }.show()
                }

                override fun cancelPin(bean: OrderRsp) {
                    // Cancelling a group order uses the same `cancelOrder` call, so it shares the
                    // same success toast and refresh path.
                    TipDialog(requireContext() ).setContent("是否确认取消拼单？").setOnConfirmListener {
                        vModel.cancelOrder(bean.id)
                        showLoading()
                    }.show()
                }

                override fun evaluate(bean: OrderRsp) {
                    val intent = Intent(context, EvaluationActivity::class.java)
                    // The evaluation screen gets the id as an Int, while the detail screen below
                    // gets it as a String. Each receiver must read the matching type.
                    IntentHelper.fillIntent(intent, arrayOf("orderId" to bean.id))
                    activity?.startActivity(intent)
                }

                override fun viewDetail(bean: OrderRsp) {
                    val intent = Intent(context, OrderDetailAty::class.java)
                    IntentHelper.fillIntent(intent, arrayOf("orderId" to bean.id.toString()))
                    activity?.startActivity(intent)
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = orderAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(requireContext() )

        val msgEmpty: LinearLayout? = requireView().findViewById(R.id.ll_data_empty)
        msgEmpty.let {
            val layoutParams = it!!.layoutParams
            // Sizes the empty view to the remaining screen height. For example, a 2400 px screen
            // at density 3 with a 72 px status bar and a 144 px nav bar gives 2400 − 276 − 72 −
            // 144 = 1908 px.
            layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            it.layoutParams = layoutParams
        }
    }

    override fun loadData() {
        // Status is re-read on every load, and a missing arguments bundle yields 0. The current
        // `page` is used as-is, so callers reset it to 1 first when they want a fresh list.
        status = arguments?.getInt("status") ?: 0
        vModel.getOrderList(status, page)
        showLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            // If the result intent or its "address" extra is missing, nothing happens. Otherwise
            // the picked address id is applied to the order saved in `editOrderId`.
            val address = data?.getSerializableExtra("address") as AddressRsp?
            address?.let {
                vModel.changeOrderAddress(editOrderId, it.id)
                showLoading()
            }
        }
    }
}
