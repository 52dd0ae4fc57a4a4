/*
 * Runs payment for one order through WeChat or Alipay and shows the outcome. initData reads the
 * order id, pay type and pay info from the launching intent. WeChat requests return their result
 * code later on the "wechat_result" event bus channel. Alipay runs on a background coroutine and
 * hands its result map to PayingHandler as message 56. Both paths end in navigateToDetail on
 * success or showPayFail otherwise, and any post on "go_order_list" finishes this screen through
 * the observer registered in dataObserver.
 */
package solleto.com.shenzhi.solleto.content.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.visible
import com.telnovel.ktwing.helper.IntentHelper
import kotlinx.android.synthetic.main.activity_paying.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.PayInfo
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.callPhone
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.constant.AppConfig

class PayingActivity : BaseActivity() {
    private var orderId = 0

    /**
     * Created during activity construction on the main thread, so the handler is bound to the main
     * looper and handleMessage may update views.
     */
    @SuppressLint("HandlerLeak")
    private val payHandler = PayingHandler()
    override fun getLayoutId(): Int {
        return R.layout.activity_paying
    }

    inner class PayingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 56: Alipay result message
            if (msg.what == 56) {
                @Suppress("UNCHECKED_CAST")
                val result = msg.obj as Map<String, String>
                val payResult = PayResult(result)
                MyLog.logI("Alipay->$payResult")

                // Only "9000" returns early; every other status, including "8000" (still
                // confirming), shows its own toast and then falls through to showPayFail.
                val resultInfo = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                when {
                    TextUtils.equals(resultInfo, "9000") -> {
                        ToastUtil.showToast(this@PayingActivity, "支付成功")
                        navigateToDetail()
                        return
                    }
                    TextUtils.equals(resultInfo, "8000") -> {
                        ToastUtil.showToast(this@PayingActivity, "支付结果确认中")
                    }
                    TextUtils.equals(resultInfo, "6002") -> {
                        // 网络连接出错
                        ToastUtil.showToast(this@PayingActivity, "网络异常")
                    }
                    TextUtils.equals(resultInfo, "6001") -> {
                        // 用户中途取消
                        ToastUtil.showToast(this@PayingActivity, "取消支付")
                    }
                    else -> {
                        // 其它值判断为支付失败
                        ToastUtil.showToast(this@PayingActivity, "支付失败")
                    }
                }
                showPayFail()
            }
        }
    }

    /**
     * Bound to "go_order_list", so every post on that channel closes this screen; the message text
     * is not read.
     */
    private fun finishActivity(msg: String) {
        finish()
    }

    private fun onWechatResult(backCode: Int?) {
        MyLog.logI("WX PAY backCode->$backCode")
        // A null code (the parameter is nullable) takes the final branch and is treated as a
        // failure, like any value other than 0 or -2.
        if (backCode == 0) {
            ToastUtil.showToast(this, "支付成功")
            navigateToDetail()
            return
        } else if (backCode == -2) {
            //取消
            ToastUtil.showToast(this, "用户取消支付")
            showPayFail()
        } else {
            ToastUtil.showToast(this, "支付失败")
            showPayFail()
        }
    }

    /**
     * Switches the icon and texts to the failed state and reveals the ll2 section.
     */
    private fun showPayFail() {
        iv_paying.setImageResource(R.mipmap.ic_pay_fail)
        tv_paying.text = "支付失败"
        tv_tip1.text = "支付失败请"
        val item2 = ll2
        item2.visible()
    }

    private fun navigateToDetail() {
        val intent = Intent(this, PayDetailActivity::class.java)
        // orderId is 0 here if the launching intent did not supply one.
        IntentHelper.putExtras(intent, arrayOf<Pair<String, Any?>>("orderId" to orderId))
        startActivity(intent)
        // This post also reaches this activity's own observer, so the screen finishes right after
        // opening the detail page.
        LiveEventBus.get<String>("go_order_list").post("")
        LiveEventBus.get<String>("refresh_lesson_detail").post("")
    }

    override fun dataObserver() {
        // Observers are tied to this activity's lifecycle, so results arriving after it is
        // destroyed are not delivered here.
        LiveEventBus.get<String>("go_order_list").observe(this, this::finishActivity)
        LiveEventBus.get<Int>("wechat_result").observe(this, this::onWechatResult)
    }

    override fun initView() {

        base_title.setBackClick {
            onBackPressed()
        }
        //联系客服
        tv_connect_service.setOnClick {
            startActivity(Intent(this@PayingActivity, OnlineServiceAty::class.java))
        }

        //拨打客服电话
        tv_service_phone.setOnClick {
            callPhone(AppConfig.connetPhone)
        }

    }

    override fun initData() {
        orderId = intent.getIntExtra("orderId", 0)
        // Any pay type other than 1 or 2 matches no branch, so nothing is sent and the screen
        // stays in its initial state.
        val payType = intent.getIntExtra("payType", 0)
        val resString = intent.getStringExtra("payInfo")

        //1:wechat, 2:alipay
        when (payType) {
            1 -> {
                val payInfo = Gson().fromJson(resString, PayInfo::class.java)
                // If the JSON yields null, no WeChat request is sent and no result event will
                // follow.
                payInfo?.let {
                    val req = PayReq()
                    req.appId = payInfo.appid
                    req.partnerId = payInfo.partnerid
                    req.prepayId = payInfo.prepayid
                    req.packageValue = payInfo.`package`
                    req.nonceStr = payInfo.noncestr
                    // The request takes the timestamp as text, so the numeric field is converted.
                    req.timeStamp = payInfo.timestamp.toString()
                    req.sign = payInfo.sign
                    val wxapi = BaseApplication.wxApi()
                    wxapi?.sendReq(req)
                }

            }
            2 -> {
                // payV2 blocks until the Alipay flow ends, so it runs off the main thread. Its
                // result must come back through payHandler before any view is touched.
                GlobalScope.launch {
                    // 构造PayTask 对象
                    val alipay = PayTask(this@PayingActivity)
                    // 调用支付接口，获取支付结果
                    val result: Map<String, String> = alipay.payV2(
                        resString,
                        true
                    )
                    val msg = Message()
                    msg.what = 56
                    msg.obj = result
                    // Message 56 is the only code PayingHandler acts on; other codes are ignored.
                    payHandler.sendMessage(msg)

                }

            }
        }
    }

    /**
     * super is not called. This screen closes only because the "go_order_list" post reaches
     * finishActivity, after the order list has been started.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, OrderListAty::class.java))
        LiveEventBus.get<String>("go_order_list").post("")
        LiveEventBus.get<String>("refresh_lesson_detail").post("")
    }
}
