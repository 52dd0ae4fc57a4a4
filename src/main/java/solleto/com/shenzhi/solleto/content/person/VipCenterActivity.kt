/*
 * Shows the user's VIP status and up to three VIP plans, and takes the user through choosing a
 * plan, a payment method and the payment itself. initView fills the header from UserCache and
 * wires the clicks, initData asks the view model for fresh VIP info, and dataObserver fills the
 * plan slots from that reply and keeps the list in vipPrices. Buying opens PayTypeWindow, whose
 * callback stores payType and calls buyVip; the buyVipData reply is then sent to WeChat, to Alipay
 * or straight to success, based on payType. Alipay results come back through PayHandler and WeChat
 * results through LiveEventBus, and both lead to paySuccess, which fetches the VIP info again.
 */
package solleto.com.shenzhi.solleto.content.person

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.visible

import kotlinx.android.synthetic.main.activity_vip_center.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.currentaffairs.CurAffairsListAty
import solleto.com.shenzhi.solleto.content.exam.lastpaper.ExamPaperListAty
import solleto.com.shenzhi.solleto.content.infomations.ElectronicMaterialActivity
import solleto.com.shenzhi.solleto.content.order.PayResult
import solleto.com.shenzhi.solleto.dialog.SignSuccessDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.PayTypeWindow
import solleto.com.shenzhi.solleto.response.PayInfo
import solleto.com.shenzhi.solleto.response.UserVipInfo
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.VipCenterViewModel

class VipCenterActivity : BaseActivity() {

    /**
     * Index into vipPrices of the highlighted plan slot, from 0 to 2; it starts at 0, so the first
     * slot counts as chosen before any tap.
     */
    private var buyPosition = 0
    @BindViewModel
    lateinit var vModel: VipCenterViewModel

    /**
     * Set by the PayTypeWindow callback before buyVip is sent, and read when buyVipData arrives: 1
     * goes to WeChat, 2 to Alipay, 4 to balance, and any other value only hides the loading view.
     */
    private var payType = 0
    override var barColor: Int = R.color.transparent
        get() {
            return field
        }

    override var isDarkFont: Boolean = false
        get() {
            return field
        }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the Alipay coroutine can hand its result back here for toasts and UI updates.
     */
    @SuppressLint("HandlerLeak")
    private val handler = PayHandler(this)

    /**
     * Price text passed to PayTypeWindow; it stays "0.0" until the first plan list fills the price
     * views.
     */
    private var buyPrice: CharSequence = "0.0"

    /**
     * Empty until the server replies, so a purchase before then sends plan id 0 through getOrNull.
     */
    private var vipPrices: List<UserVipInfo.VipPrice> = listOf()

    //处理支付宝支付结果
    internal class PayHandler(private val thisActivity: VipCenterActivity) :
            Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // 56 is the what value the Alipay coroutine sets on its message; other messages
                // are ignored.
                56 -> {
                    // obj holds the map returned by PayTask.payV2.
                    val result = (msg.obj as Map<String, String>)
                    val payResult = PayResult(result)
                    MyLog.logI("Alipay->$payResult")
                    val resultStatus = payResult.resultStatus
                    when {
                        // Only status 9000 counts as paid; 8000, 6002 and 6001 each get their own
                        // toast, and every other status gets the generic failure toast.
                        TextUtils.equals(resultStatus, "9000") -> {
                            thisActivity.paySuccess()
                        }
                        TextUtils.equals(resultStatus, "8000") -> {
                            ToastUtil.show(thisActivity, "支付结果确认中")
                        }
                        TextUtils.equals(resultStatus, "6002") -> {
                            ToastUtil.show(thisActivity, "网络异常")
                        }
                        TextUtils.equals(resultStatus, "6001") -> {
                            ToastUtil.show(thisActivity, "取消支付")
                        }
                        else -> {
                            ToastUtil.show(thisActivity, "支付失败")
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun initView() {

        //返回键
        iv_back.setOnClick {
            onBackPressed()
        }

        //初始化数据
        iv_head.load(UserCache.getHeadImg(), 21)
        tv_nick.text = UserCache.getNickName()
        // Fills the status labels from the cache so the header isn't blank before the server
        // replies; dataObserver sets the same labels again from fresh data.
        if (UserCache.isVip()) {
            tv_vip_time.visible()
            tv_vip_time.text = UserCache.getVipLastTime()
            tv_time2.text = "到期"
            tv_begin_buy.text = "立即续费"
            tv_free_buy.text = "免费续费"
        } else {
            tv_vip_time.gone()
            tv_time2.text = "未开通"
            tv_begin_buy.text = "立即开通"
            tv_free_buy.text = "免费开通"
        }

        //添加中划线
        tv_ori_price1.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_ori_price2.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_ori_price3.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        //购买VIP选项
        cl_buy_type1.setOnClick {
            // Tapping the slot that is already chosen changes nothing; otherwise each slot handler
            // records its index and price, gives itself the golden background and turns the other
            // two white.
            if(buyPosition==0){
                return@setOnClick
            }
            buyPosition = 0
            buyPrice = tv_buy_price1.text
            iv_buy_vip1.setImageResource(R.mipmap.bg_golden_tr)
            iv_buy_vip2.setImageResource(R.mipmap.bg_white_tr)
            iv_buy_vip3.setImageResource(R.mipmap.bg_white_tr)
        }
        cl_buy_type2.setOnClick {
            if(buyPosition==1){
                return@setOnClick
            }
            buyPosition = 1
            buyPrice = tv_buy_price2.text
            iv_buy_vip2.setImageResource(R.mipmap.bg_golden_tr)
            iv_buy_vip1.setImageResource(R.mipmap.bg_white_tr)
            iv_buy_vip3.setImageResource(R.mipmap.bg_white_tr)
        }
        cl_buy_type3.setOnClick {
            if(buyPosition==2){
                return@setOnClick
            }
            buyPosition = 2
            buyPrice = tv_buy_price3.text
            iv_buy_vip3.setImageResource(R.mipmap.bg_golden_tr)
            iv_buy_vip1.setImageResource(R.mipmap.bg_white_tr)
            iv_buy_vip2.setImageResource(R.mipmap.bg_white_tr)
        }

        //立即购买
        tv_begin_buy.setOnClick {
            // The callback runs once a payment type is picked: for example, with the second plan
            // chosen it sends vipPrices[1].id and the type, then shows loading, which the
            // buyVipData observer hides.
            val payTypeWindow = PayTypeWindow(this,buyPrice, true,
                    callBack = {type ->
                        payType = type
                        vModel.buyVip(vipPrices.getOrNull(buyPosition)?.id ?: 0, payType)
                        showLoading()
                    })
            payTypeWindow.showAtLocation(tv_begin_buy, Gravity.NO_GRAVITY, 0, 0)
        }

        //免费购买
        tv_free_buy.setOnClick {
            startActivity(Intent(this, ShareAwardActivity::class.java))
        }

        //会员课程
        rl_vip_lessons.setOnClick {
            startActivity(Intent(this, VipLessonActivity::class.java))
        }

        //会员专享
        rl_vip_material.setOnClick {
            startActivity(Intent(this, ElectronicMaterialActivity::class.java))
        }
        rl_vip_paper.setOnClick {
            startActivity(Intent(this, ExamPaperListAty::class.java))
        }
        rl_vip_affair.setOnClick {
            startActivity(Intent(this, CurAffairsListAty::class.java))
        }

        cl_vip_lessons.setOnClick {
            startActivity(Intent(this, VipLessonActivity::class.java))
        }
        cl_vip_material.setOnClick {
            startActivity(Intent(this, ElectronicMaterialActivity::class.java))
        }
    }

    override fun initData() {
        vModel.getUserVip()
        // The loading view shown here is hidden by the vipInfoData observer.
        showLoading()
    }

    override fun dataObserver() {
        vModel.vipInfoData.quickObserveSuccess {
            hideLoading()
            // A null reply only hides the loading view and leaves the screen as it is.
            if (it != null) {
                // Caches vip_last_time so later screens read the new expiry, while the label below
                // shows vip_time.
                UserCache.updateVipTime(it.user.vip_last_time)
                if(it.user.is_vip == 1){
                    tv_vip_time.visible()
                    tv_vip_time.text = it.user.vip_time
                    tv_time2.text = "到期"
                    tv_begin_buy.text = "立即续费"
                    tv_free_buy.text = "免费续费"
                }else{
                    tv_vip_time.gone()
                    tv_time2.text = "未开通"
                    tv_begin_buy.text = "立即开通"
                    tv_free_buy.text = "免费开通"
                }
                val valueBeanList = it.vipPrice
                vipPrices = valueBeanList
                // invisible keeps the slots' layout space, so the rest of the page doesn't shift
                // when no plans come back.
                if(valueBeanList==null||valueBeanList.isEmpty()){
                    cl_buy_type1.invisible()
                    cl_buy_type2.invisible()
                    cl_buy_type3.invisible()
                }else{
                    // Slots are filled in list order: one plan fills slot 1, two fill slots 1 and
                    // 2, and three or more fill all three. A list of five plans shows only the
                    // first three.
                    when(valueBeanList.size){
                        1->{
                            cl_buy_type1.visible()
                            cl_buy_type2.invisible()
                            cl_buy_type3.invisible()
                            tv_buy_name1.text = valueBeanList[0].name
                            tv_buy_price1.text = valueBeanList[0].price
                            tv_ori_price1.text = "原价:${valueBeanList[0].re_price}"
                        }
                        2->{
                            cl_buy_type1.visible()
                            cl_buy_type2.visible()
                            cl_buy_type3.invisible()
                            tv_buy_name1.text = valueBeanList[0].name
                            tv_buy_price1.text = valueBeanList[0].price
                            tv_ori_price1.text = "原价:${valueBeanList[0].re_price}"
                            tv_buy_name2.text = valueBeanList[1].name
                            tv_buy_price2.text = valueBeanList[1].price
                            tv_ori_price2.text = "原价:${valueBeanList[1].re_price}"
                        }
                        else->{
                            cl_buy_type1.visible()
                            cl_buy_type2.visible()
                            cl_buy_type3.visible()
                            tv_buy_name1.text = valueBeanList[0].name
                            tv_buy_price1.text = valueBeanList[0].price
                            tv_ori_price1.text = "原价:${valueBeanList[0].re_price}"
                            tv_buy_name2.text = valueBeanList[1].name
                            tv_buy_price2.text = valueBeanList[1].price
                            tv_ori_price2.text = "原价:${valueBeanList[1].re_price}"
                            tv_buy_name3.text = valueBeanList[2].name
                            tv_buy_price3.text = valueBeanList[2].price
                            tv_ori_price3.text = "原价:${valueBeanList[2].re_price}"
                        }
                    }
                    // After each refresh the price passed to PayTypeWindow is the first slot's
                    // price.
                    buyPrice = tv_buy_price1.text
                }
            }
        }
        vModel.buyVipData.quickObserveSuccess {
            hideLoading()
            when(payType){
                1->{
                    //微信
                    val payInfo = Gson().fromJson(Gson().toJson(it), PayInfo::class.java)
                    if (payInfo != null) {
                        val request = PayReq()
                        request.appId = payInfo.appid
                        request.partnerId = payInfo.partnerid
                        request.prepayId = payInfo.prepayid
                        request.packageValue = payInfo.`package`
                        request.nonceStr = payInfo.noncestr
                        // PayReq takes the timestamp as a string.
                        request.timeStamp = payInfo.timestamp.toString()
                        request.sign = payInfo.sign
                        // If api() returns null, no request goes out and the screen shows nothing
                        // more.
                        BaseApplication.api()?.sendReq(request)
                    }
                }
                2->{
                    //支付宝
                    GlobalScope.launch {
                        val alipay = PayTask(this@VipCenterActivity)
                        // The reply is turned into a string and passed as the order info; true
                        // lets the SDK show its loading UI.
                        val result = alipay.payV2("$it", true)
                        val msg = Message()
                        msg.what = 56
                        msg.obj = result
                        handler.sendMessage(msg)
                    }
                }
                // A balance payment is already settled when the reply arrives, so it goes straight
                // to success.
                4->{
                    //余额支付
                    paySuccess()
                }
            }
        }

        // The WeChat result code arrives on the "wechat_result" channel; observing with this
        // activity as lifecycle owner stops delivery once the screen is destroyed. 0 means paid,
        // -2 cancelled, and any other code failed.
        LiveEventBus.get<Int>("wechat_result").observe(this, { backCode ->
            MyLog.logI("WX PAY backCode->${backCode}")
            when {
                backCode==0 -> {
                    paySuccess()
                }
                backCode==-2 -> {
                    ToastUtil.show(this, "取消支付")
                }
                else -> {
                    ToastUtil.show(this, "支付失败")
                }
            }
        })

    }

    /**
     * Shows the success dialog, then fetches the VIP info again; the vipInfoData observer updates
     * UserCache and switches the labels, for example to the renewal texts once is_vip is 1.
     */
    private fun paySuccess(){
        val successDialog = SignSuccessDialog(this, 0, true)
        successDialog.show()

        //获取Vip信息数据，用来更新UserCache
        vModel.getUserVip()
        showLoading()
    }
}
