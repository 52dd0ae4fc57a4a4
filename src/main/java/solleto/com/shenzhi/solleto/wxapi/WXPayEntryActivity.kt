package solleto.com.shenzhi.solleto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.constant.EventBusKey

/**
 * WeChat opens this screen with the result of a WeChat Pay request. The result code (0 paid, -2
 * cancelled, else failed) is posted as an Int on "wechat_result", where the paying screens
 * (PayingActivity, OrderDetailAty, VipCenterActivity) wait for it.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BaseApplication.getWxApi()?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        BaseApplication.getWxApi()?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LiveEventBus.get<Int>(EventBusKey.WECHAT_RESULT).post(resp.errCode)
        }
        finish()
    }
}
