/*
 * Shows one order's details and runs the actions allowed for its current status. initData reads
 * the order id from the intent and requests the detail. The orderDetailData observer stores the
 * response in detailRsp, fills the views and shows only the action buttons for that status; the
 * click handlers in initView read detailRsp back. Each action calls the view model and shows
 * loading, and its success observer either reloads the detail or posts refresh_order_list, which
 * this screen also observes to reload itself. Paying goes through a pay-type popup, then
 * submitOrder, then a branch on the saved payType; results for payType 1 and 2 arrive later and
 * trigger a refresh on success.
 */
package solleto.com.shenzhi.solleto.content.order

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.text.SimpleDateFormat
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.content.address.AddressListActivity
import solleto.com.shenzhi.solleto.content.book.BookDetailActivity
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.content.exam.mock.MockDetailActivity
import solleto.com.shenzhi.solleto.content.infomations.ResourceDetailAty
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.content.person.BindOrUnbindWxAty
import solleto.com.shenzhi.solleto.content.person.VipCenterActivity
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.PayTypeWindow
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.OrderDetailRsp
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.response.PayInfo
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.getOrderStatusText
import solleto.com.shenzhi.solleto.utils.loadForChoice
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.OrderViewModel

class OrderDetailAty : BaseActivity() {

    /**
     * Injected view model; every request and its result LiveData go through it.
     */
    @BindViewModel
    lateinit var vModel:OrderViewModel

    /**
     * Set once in initData and used by requests that take the id from the intent rather than from
     * detailRsp.
     */
    private var orderId = 0
    /**
     * Written by the pay-type popup callback just before submitOrder and read when submitOrderData
     * arrives, so it must be set before the response; a later choice overwrites it.
     */
    private var payType = 0

    /**
     * Latest detail response; null until the first load, and click handlers that need it do
     * nothing while it is null.
     */
    private var detailRsp: OrderDetailRsp? = null

    @SuppressLint("HandlerLeak")
    private val handler = MessageHandler()

    @SuppressLint("HandlerLeak")
    private inner class MessageHandler : Handler() {
        // Only messages with what == 56, the tag used when the Alipay result is posted, are
        // handled; others are ignored.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // 支付宝支付结果
            if (msg.what == 56){
                @Suppress("UNCHECKED_CAST")
                val map = msg.obj as Map<String, String>
                // payV2 returns a map of result fields, and PayResult reads resultStatus from it.
                val payResult = PayResult(map)

                MyLog.logI("Alipay->$payResult")

                val resultStatus = payResult.resultStatus

                // Only "9000", the status mapped to the success toast, triggers a refresh; "8000"
                // reports pending confirmation without refreshing, and any status not listed falls
                // through to the generic failure toast.
                if (TextUtils.equals(resultStatus, "9000")){
                    ToastUtil.showToast(this@OrderDetailAty, "支付成功")
                    postRefreshEvent()
                }else if (TextUtils.equals(resultStatus, "8000")){
                    ToastUtil.showToast(this@OrderDetailAty, "支付结果确认中")
                }else if (TextUtils.equals(resultStatus, "6002")){
                    ToastUtil.showToast(this@OrderDetailAty, "网络异常")
                }else if (TextUtils.equals(resultStatus, "6001")){
                    ToastUtil.showToast(this@OrderDetailAty, "取消支付")
                }else{
                    ToastUtil.showToast(this@OrderDetailAty, "支付失败")
                }
            }
        }
    }

    /**
     * The posted event reaches the observer in dataObserver, which reloads this order, as well as
     * any other observer of the same key.
     */
    private fun postRefreshEvent() {
        LiveEventBus.get<String>("refresh_order_list").post("")
    }

    override fun initData() {
        // A missing extra yields 0; a non-numeric string would make toInt throw
        // NumberFormatException.
        orderId = intent.getStringExtra("orderId")?.toInt() ?: 0
        vModel.getOrderDetail(orderId)
        // The orderDetailData observer hides this loading indicator.
        showLoading()
    }

    override fun initView() {

        base_title.settingClick {
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }

        ll_goods.setOnClick {
            detailRsp?.let {
                // Routes by order type to the matching detail screen and passes shop_id; order
                // types not listed do nothing when tapped.
                when (it.order.type) {
                    //图书
                    1 -> {
                        startActivity(Intent(this, BookDetailActivity::class.java).apply {
                            IntentHelper.fillIntentArguments(
                                this,
                                arrayOf("bookId" to it.order.shop_id.toString())
                            )
                        })
                    }

                    //课程
                    2 -> {
                        startActivity(Intent(this, ClassesDetailAty::class.java).apply {
                            IntentHelper.fillIntentArguments(
                                this,
                                arrayOf("classId" to it.order.shop_id.toString())
                            )
                        })
                    }

                    //VIP
                    4 -> {
                        startActivity(Intent(this, VipCenterActivity::class.java))
                    }

                    //资料
                    11 -> {
                        startActivity(Intent(this, ResourceDetailAty::class.java).apply {
                            IntentHelper.fillIntentArguments(
                                this,
                                arrayOf("id" to it.order.shop_id.toString())
                            )
                        })
                    }

                    9 -> {
                        startActivity(Intent(this, MockDetailActivity::class.java).apply {
                            IntentHelper.fillIntentArguments(
                                this,
                                arrayOf("mock_id" to it.order.shop_id)
                            )
                        })
                    }

                }
            }
        }

        tv_copy_no.setOnClick {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever the order number view shows, which is the pay_osn set by the detail
            // observer.
            val clip = ClipData.newPlainText("label", tv_order_no.text)
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToast(this, "订单号已复制~")
        }

        tv_go_pay.setOnClick {
            detailRsp?.let {

                // The popup receives the amount to pay and whether the order type is 4; its
                // callback receives the chosen pay type.
                val payDialog =
                    PayTypeWindow(this, it.order.in_price, it.order.type == 4) { type ->
                        payType = type
                        // Passes the order's shop, type and address, with the current order id
                        // last; the submitOrderData observer handles the response according to
                        // payType.
                        vModel.submitOrder(
                            it.order.shop_id,
                            it.order.type,
                            it.order.address_id,
                            payType,
                            "",
                            0,
                            1,
                            it.order.id
                        )
                        showLoading()
                    }
                payDialog.showAtLocation(tv_go_pay, 0, 0, 0)
            }
        }

        tv_cancel_order.setOnClick {
            TipDialog(this).setContent("是否确认取消订单？")
                .setOnConfirmListener {
                    // detailRsp is read when the user confirms, not when the dialog opens, so the
                    // most recently loaded order is used.
                    detailRsp?.let {
                        vModel.cancelOrder(it.order.id)
                        showLoading()
                    }

                }.show()
        }

        tv_edit_address.setOnClick {
            val intent = Intent(this, AddressListActivity::class.java)
            intent.putExtra("fromOrder", true)
            // Request code 99 is matched in onActivityResult, which sends the chosen address to
            // changeOrderAddress.
            startActivityForResult(intent, 99)
        }

        tv_after_sold.setOnClick {
            detailRsp?.let {

                // Builds a minimal OrderRsp from the detail, holding only the fields handed to the
                // after-sale screen.
                val orderModel = OrderRsp().apply {
                    id = it.order.id
                    shop_info = OrderRsp.ShopInfo().apply {
                        icon = it.shop.icon
                        name = it.shop.name
                    }
                    pay_osn = it.order.pay_osn
                    price = it.order.price
                    number = it.order.number
                }

                // For orders with pay_type 1, after-sale needs a bound WeChat account: with no
                // cached WeChat user id, the user is offered the binding screen and the after-sale
                // screen is not opened.
                if (it.order.pay_type == 1) {
                    if (UserCache.getWxUserId().isNullOrEmpty()) {
                        TipDialog(this)
                            .setContent("您尚未绑定微信，是否立即绑定？")
                            .setOnConfirmListener {
                                startActivity(Intent(this, BindOrUnbindWxAty::class.java).apply {
                                    IntentHelper.fillIntentArguments(
                                        this,
                                        arrayOf("isFromOrder" to true)
                                    )
                                })
                            }.show()
                        return@setOnClick
                    }
                }

                val intent = Intent(this, SoldAfterStep1Activity::class.java).apply {
                    IntentHelper.fillIntentArguments(
                        this,
                        arrayOf("orderModel" to orderModel)
                    )
                }
                startActivity(intent)

            }
        }

        tv_check_mails.setOnClick {
            detailRsp?.let {
                startActivity(Intent(this, MailDetailActivity::class.java).apply {
                    IntentHelper.fillIntentArguments(this, arrayOf("goodsIcon" to it.shop.icon,
                        "mailData" to it.mail.result))
                })
            }
        }

        tv_sure_got.setOnClick {
            // Uses the intent id; on success the sureGotData observer posts the refresh event.
            vModel.sureGot(orderId)
            showLoading()
        }

        tv_evaluate.setOnClick {
            startActivity(Intent(this, EvaluationActivity::class.java).apply {
                IntentHelper.fillIntentArguments(this, arrayOf("orderId" to orderId))
            })
        }

        tv_cancel_after.setOnClick {
            TipDialog(this).setContent("是否确认取消售后？")
                .setOnConfirmListener {
                    vModel.cancelRefund(orderId)
                    showLoading()
                }.show()
        }

        tv_cancel_pin.setOnClick {
            TipDialog(this).setContent("是否确认取消拼单？")
                .setOnConfirmListener {
                    vModel.cancelOrder(orderId)
                    showLoading()
                }.show()
        }

    }

    override fun dataObserver() {

        // Codes posted from the WeChat pay callback: 0 shows success and refreshes, -2 means the
        // user cancelled, and anything else, including null, is treated as failure.
        LiveEventBus.get<Int>("wechat_result").observe(this){
            MyLog.logI("WX PAY backCode->$it")

            if (it != null && it == 0){
                ToastUtil.showToast(this, "支付成功")
                postRefreshEvent()
            }else if (it != null && it == -2){
                ToastUtil.showToast(this, "用户取消支付")
            }else{
                ToastUtil.showToast(this, "支付失败")
            }
        }

        // Reloads this order whenever the refresh event fires, including the events this screen
        // posts after its own actions.
        LiveEventBus.get<String>("refresh_order_list").observe(this){
            vModel.getOrderDetail(orderId)
        }

        quickObserveSuccess(vModel.orderDetailData){
            hideLoading()
            // Stored before the null check, so a null response also clears detailRsp and makes the
            // click handlers inert.
            detailRsp = it

            it?.let {

                // 需要展示收货地址的订单类型
                when (it.order.type) {
                    // Only these order types show the address block; for every other type it is
                    // hidden.
                    1, 2, 10, 11, 12, 13 -> {
                        rl_for_address.visible()
                        tv_name.text = it.order.name
                        tv_phone.text = it.order.mobile
                        tv_detail_address.text = it.order.area_text + it.order.address

                    }

                    else -> {
                        rl_for_address.gone()
                    }
                }

                iv_goods_img.loadForChoice(it.shop.icon)
                tv_goods_name.text = it.shop.name
                tv_goods_count.text = "共${it.order.number}件"

                tv_order_no.text = it.order.pay_osn
                tv_order_state.text = getOrderStatusText(it.order.status)
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // create_time is in seconds, and multiplying by 1000L gives milliseconds as a Long
                // for the formatter; for example, 1,500 becomes 1,500,000.
                tv_create_time.text = simpleDateFormat.format(it.order.create_time * 1000L)

                tv_total_price.text = "￥" + it.order.re_price
                // The discount is re_price minus in_price, computed with BigDecimal so the result
                // avoids binary rounding; for example, 100 minus 80.5 gives "19.5". toPlainString
                // keeps the result out of exponent notation.
                tv_coupon_price.text ="￥" + BigDecimal(it.order.re_price).subtract(BigDecimal(it.order.in_price)).toPlainString()
                tv_mail_price.text = "￥" + it.order.mail_price
                tv_should_price.text = "￥" + it.order.in_price
                // Both the should-pay and real-paid views show in_price.
                tv_real_price.text = "￥" + it.order.in_price


                // Shows the button bar and hides every button in it, so a reload after a status
                // change does not leave the previous status's buttons visible; the when below then
                // shows only the buttons for the current status.
                hsv_tvs.visible()
                for (i in 0 until ll_tv_parent.childCount) {
                    ll_tv_parent.getChildAt(i).gone()
                }

                when (it.order.status) {
                    //待支付
                    1 -> {
                        tv_go_pay.visible()
                        tv_edit_address.visible()
                        tv_cancel_order.visible()
                    }

                    //待发货
                    2 -> {
                        tv_after_sold.visible()
                        tv_edit_address.visible()
                    }

                    //待收货
                    3 -> {
                        tv_after_sold.visible()
                        tv_sure_got.visible()
                        // isEmpty() != false is true when result or list is null and also when the
                        // list is empty, so tracking is offered only for a non-empty list.
                        if (it.mail.result?.list?.isEmpty() != false) {
                            tv_check_mails.gone()
                        } else {
                            tv_check_mails.visible()
                        }
                    }

                    //已完成
                    4 -> {
                        tv_after_sold.visible()
                        tv_evaluate.visible()
                    }

                    //可取消售后
                    6,
                    7,
                    8   -> {
                        tv_cancel_after.visible()
                    }

                    //拼单 待成团
                    9-> {
                        tv_cancel_pin.visible()
                    }

                    else -> {
                        // Statuses with no actions hide the whole button bar.
                        hsv_tvs.gone()
                    }

                }

            }
        }

        // The cancel, confirm-receipt and cancel-refund successes all post refresh_order_list
        // instead of reloading directly, and the observer above then reloads this order.
        quickObserveSuccess(vModel.cancelOrderData){
            hideLoading()
            ToastUtil.showToast(this, "取消成功")
            LiveEventBus.get<String>("refresh_order_list").post("")
        }

        quickObserveSuccess(vModel.changeAddressData){
            hideLoading()
            ToastUtil.showToast(this, "地址修改成功")
            // An address change reloads the detail directly and does not notify other observers of
            // the refresh event.
            vModel.getOrderDetail(orderId)
        }

        quickObserveSuccess(vModel.sureGotData){
            hideLoading()
            ToastUtil.showToast(this, "确认收货成功")
            LiveEventBus.get<String>("refresh_order_list").post("")
        }

        quickObserveSuccess(vModel.cancelRefundData){
            hideLoading()
            ToastUtil.showToast(this, "取消成功")
            LiveEventBus.get<String>("refresh_order_list").post("")
        }

        quickObserveSuccess(vModel.submitOrderData){

            hideLoading()

            // Branches on the payType saved when the popup callback ran; values other than 1, 2
            // and 4 only hide loading.
            when(payType){
                1 -> {
                    //wx
                    val payInfo = Gson().fromJson(Gson().toJson(it?.payInfo), PayInfo::class.java)

                    payInfo?.let {p->
                        val request = PayReq()
                        request.appId = p.appid
                        request.partnerId = p.partnerid
                        request.prepayId = p.prepayid
                        request.packageValue = p.`package`
                        request.nonceStr = p.noncestr
                        request.timeStamp = p.timestamp.toString()
                        request.sign = p.sign
                        // The payment result comes back through the wechat_result event observed
                        // above.
                        BaseApplication.getWxApi()?.sendReq(request)
                    }

                }

                2 -> {
                    //ali
                    GlobalScope.launch {
                        val aliPay = PayTask(this@OrderDetailAty)
                        val ali = aliPay.payV2(it?.payInfo.toString(), true)

                        val message = Message()
                        message.what = 56
                        message.obj = ali
                        handler.sendMessage(message)

                    }

                }

                4 -> {

                    // For payType 4 the outcome is in this response: payInfo is parsed as a
                    // BaseResponse, and code 200 counts as success; otherwise its msg is shown, or
                    // an empty string if msg is null.
                    val objJson = Gson().fromJson(Gson().toJson(it?.payInfo), BaseResponse::class.java)

                    if (objJson.code == 200){

                        ToastUtil.showToast(this@OrderDetailAty, "支付成功")
                        postRefreshEvent()

                    }else{
                        ToastUtil.showToast(this@OrderDetailAty, objJson.msg?:"")
                    }

                }
            }

        }

    }

    override fun getLayoutId(): Int = R.layout.activity_order_detail

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the address picker started with request code 99 and finishing with
        // RESULT_OK; if the address extra is missing, the order is left unchanged.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            val address = data?.getSerializableExtra("address") as AddressRsp?
            address?.let {
                vModel.changeOrderAddress(orderId, it.id)
                showLoading()
            }
        }
    }

}
