/*
 * Runs the order checkout screen: it loads the goods from the extras of its launching intent,
 * shows the delivery address, coupons and a recommend code discount, and sends the order for the
 * chosen payment method. initData asks OrderViewModel for the goods, and dataObserver renders that
 * result and the later recommend code and submit results. The payable price is always recomputed
 * as oriPay minus disCodeAmount minus couponAmount, so these three fields must stay in step with
 * what the screen shows. Address picking goes through AddressListActivity under request code 88,
 * and a "go_order_list" bus event closes this screen.
 */
package solleto.com.shenzhi.solleto.content.order

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.show

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_create_order.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.content.address.AddressListActivity
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.dialog.InputDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.ChooseCouponWindow
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.Shop
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.OrderViewModel
import solleto.com.shenzhi.solleto.widget.BaseTitle

/*
订单详情
 */
class CreateOrderAty:BaseActivity() {
    /**
     * Filled in by the base class through the BindViewModel annotation, so it must not be read
     * before the base activity has set it up.
     */
    @BindViewModel
    lateinit var orderModel: OrderViewModel
    private var goodsInfo : Shop? = null
    /**
     * Stays 0 until showAddress runs, and the pay button checks it before submitting.
     */
    private var addressId = 0
    private var goodsType = 0
    private var goodsId = 0
    private var orderId = 0
    /**
     * The goods price parsed from the goods info response; the two discounts below are subtracted
     * from it, e.g. 100.00 - 10 - 5 shows "85.00".
     */
    private var oriPay : BigDecimal = BigDecimal(0.0)
    private var disCodeAmount : BigDecimal = BigDecimal(0.0)
    private var couponAmount : BigDecimal = BigDecimal(0.0)
    private var couponId = 0
    /**
     * Sent with the order; it is set to the entered text only after the server returns a discount
     * amount.
     */
    private var reCode = ""
    /**
     * The last text typed into the recommend code dialog, kept so the result observer can show it
     * and copy it into reCode.
     */
    private var inputContent = ""
    /**
     * 1, 2 or 4, set by the three pay rows; the submit observer branches on it.
     */
    private var payType = 1
    private var buyType = 1
    private var pinId = 0
    /**
     * Built on first use and then reused, so the listener is attached only once.
     */
    private var inputDialog : InputDialog? = null

    override fun initView() {
        base_title.settingClick { startActivity(Intent(this,OnlineServiceAty::class.java)) }
        // Request code 88 must match the check in onActivityResult, or the chosen address is
        // ignored.
        rl_go_address.setOnClick {
            // 进入地址列表进行选择
            startActivityForResult(Intent(this,AddressListActivity::class.java).putExtra("fromOrder",true),88)
        }
        rl_recommend_code.setOnClick {
            // A code is only checked once the goods have loaded, because the request needs
            // goodsType and goodsId.
            if (goodsInfo == null) return@setOnClick
            if (inputDialog == null){
                inputDialog = InputDialog(this,true)
                        .setTitleText("推荐码")
                        .setOnInputListener {
                            inputContent = it
                            // The dialog stays open until recommendMinusData reports back; the
                            // observer dismisses it and hides the loading view.
                            orderModel.recommendCodeMinus(it,goodsType,goodsId)
                            showLoading()
                        }
            }
            inputDialog?.show()
        }

        // The three pay rows work as radio buttons: tapping the selected one does nothing, and any
        // other tap checks its own box, clears the other two and sets payType.
        ll_wechat_pay.setOnClick {
            if (cb_wechat_pay.isChecked) return@setOnClick
            payType = 1
            cb_wechat_pay.isChecked = true
            cb_alipay.isChecked = false
            cb_purse_pay.isChecked = false
        }
        ll_alipay.setOnClick {
            if (cb_alipay.isChecked) return@setOnClick
            payType = 2
            cb_wechat_pay.isChecked = false
            cb_alipay.isChecked = true
            cb_purse_pay.isChecked = false
        }
        ll_purse_pay.setOnClick {
            if (cb_purse_pay.isChecked) return@setOnClick
            payType = 4
            cb_wechat_pay.isChecked = false
            cb_alipay.isChecked = false
            cb_purse_pay.isChecked = true
        }
        tv_sure_pay.setOnClick {
            if (addressId.isEmpty()){
                ToastUtil.showToast(this,"请选择收货地址~")
                return@setOnClick
            }
            if (payType.isEmpty()){
                ToastUtil.showToast(this,"请选择支付方式~")
                return@setOnClick
            }
            // Only starts the request; the payment page is opened later by the submitOrderData
            // observer.
            orderModel.submitOrder(goodsId,goodsType,addressId,payType,reCode,couponId,buyType,orderId,pinId)
        }
    }

    /**
     * Used for the address in the goods info and for one picked from the address list; either way
     * it replaces addressId, so the last one shown is the one submitted.
     */
    private fun showAddress(rsp : AddressRsp){
        tv_no_address.gone()
        rl_show_address.show()
        addressId = rsp.id
        tv_name.text = rsp.name
        tv_phone.text = rsp.mobile
        // The area text and the street address are joined with no separator.
        tv_detail_address.text = rsp.area_text+rsp.address
        tv_default.visibility = if(rsp.default == 1) View.VISIBLE else View.GONE
    }

    override fun initData() {
        // Missing extras fall back to 0, except buyType, which falls back to 1; orderId and pinId
        // are later passed on unchanged in submitOrder.
        orderId = intent.getIntExtra("orderId",0)
        goodsType = intent.getIntExtra("goodsType",0)
        goodsId = intent.getIntExtra("goodsId",0)
        buyType = intent.getIntExtra("buyType",1)
        pinId = intent.getIntExtra("pin_id",0)
        orderModel.getGoodsInfo(goodsType,goodsId,orderId)
        showLoading()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_order
    }

    override fun dataObserver() {
        // Posting this event from the wallet branch below also finishes this screen, as does any
        // other poster of the same key.
        LiveEventBus.get<String>("go_order_list").observe(this, Observer {
            finish()
        })

        quickObserveSuccess(orderModel.goodsInfoData){
            hideLoading()
            it?.apply {
                address?.let {add->
                    showAddress(add)
                }
                goodsInfo = shop
                tv_goods_name.text = shop.name
                tv_goods_price.text = "￥"+shop.price
                tv_total_price.text = "￥"+shop.price
                // BigDecimal is built from the price string, so the discounted price keeps its
                // scale, e.g. "99.90" minus "10" gives "89.90".
                oriPay = BigDecimal(shop.price)
                tv_price.text = shop.price
                tv_price_bottom.text = shop.price

                tv_coupon_price.text = if(coupon.isNullOrEmpty()){
                    // With no coupons the row's click listener is removed, so the row cannot be
                    // tapped.
                    rl_coupon.setOnClickListener(null)
                    "无优惠券可用"
                }else{
                    rl_coupon.setOnClick {
                        ChooseCouponWindow(this@CreateOrderAty,coupon){amount ->
                            tv_coupon_price.text = "-￥"+amount.values
                            // Picking a coupon replaces the previous one rather than adding to it,
                            // so at most one coupon counts toward the price.
                            couponId = amount.id
                            couponAmount = BigDecimal(amount.values.toString())
                            tv_price.text = oriPay.subtract(disCodeAmount).subtract(couponAmount).toPlainString()
                            tv_price_bottom.text = oriPay.subtract(disCodeAmount).subtract(couponAmount).toPlainString()
                        }.showAtLocation(rl_coupon, Gravity.NO_GRAVITY, 0, 0)
                    }

                    "有${coupon.size}张可用"
                }
            }
        }

        quickObserveSuccess(orderModel.recommendMinusData){
            hideLoading()
            // The dialog is dismissed only when it exists and is showing; the loading view is
            // hidden in every case.
            if (inputDialog != null && inputDialog!!.isShowing){
                inputDialog?.dismiss()
            }
            tv_reCode.show()
            tv_reCode.text = inputContent
            // With no discount amount the line shows -￥0.00, any earlier code discount is
            // cleared and the price fields are recalculated.
            if (it?.discount_amount.isEmpty()){
                tv_code_price.text = "-￥0.00"
                reCode = ""
                disCodeAmount = BigDecimal(0.0)
                tv_price.text = oriPay.subtract(disCodeAmount).subtract(couponAmount).toPlainString()
                tv_price_bottom.text = oriPay.subtract(disCodeAmount).subtract(couponAmount).toPlainString()
            }else{
                // The code is kept for submission only on this branch.
                reCode = inputContent
                tv_code_price.text = "-￥"+it?.discount_amount
                disCodeAmount = BigDecimal(it?.discount_amount.toString())
                tv_price.text = oriPay.subtract(disCodeAmount).subtract(couponAmount).toPlainString()
                tv_price_bottom.text = oriPay.subtract(disCodeAmount).subtract(couponAmount).toPlainString()
            }
        }

        quickObserveSuccess(orderModel.submitOrderData){
            when(payType){
                1 ->{
                    // For payType 1 payInfo is serialized to JSON with Gson, while payType 2
                    // passes payInfo's toString() instead.
                    val paySign = Gson().toJson(it?.payInfo)
                    val pairs = arrayOf<Pair<String, Any?>>(Pair("payType",payType),Pair("payInfo",paySign),Pair("orderId",it?.order?.id?.toInt()))
                    val intent = Intent(this,PayingActivity::class.java)
                    IntentHelper.fillIntentArguments(intent,pairs)
                    startActivity(intent)
                }
                2 ->{
                    val pairs = arrayOf<Pair<String, Any?>>(Pair("payType",payType),Pair("payInfo",it?.payInfo.toString()),Pair("orderId",it?.order?.id?.toInt()))
                    val intent = Intent(this,PayingActivity::class.java)
                    IntentHelper.fillIntentArguments(intent,pairs)
                    startActivity(intent)
                }
                4 ->{
                    // The wallet result is re-read as a BaseResponse by turning payInfo into JSON
                    // and parsing it back, so its code and msg can be checked.
                    val payRsp = Gson().fromJson(Gson().toJson(it?.payInfo),BaseResponse::class.java)
                    // Only code 200 opens the order details and sends the refresh events; any
                    // other code shows msg, or an empty toast when msg is null.
                    if (payRsp.code == 200){
                        val pairs = arrayOf<Pair<String, Any?>>(Pair("orderId",it?.order?.id?.toInt()))
                        val intent = Intent(this,PayDetailActivity::class.java)
                        IntentHelper.fillIntentArguments(intent,pairs)
                        startActivity(intent)
                        //告诉购买详情刷新数据
                        LiveEventBus.get<String>("go_order_list").post("")
                        LiveEventBus.get<String>("refresh_lesson_detail").post("")
                    }else{
                        ToastUtil.showToast(this,payRsp.msg?:"")
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 88 && resultCode == Activity.RESULT_OK){
            //收货地址
            val address = data?.getSerializableExtra("address") as AddressRsp?
            if (address != null){
                showAddress(address)
            }
        }
    }
}
