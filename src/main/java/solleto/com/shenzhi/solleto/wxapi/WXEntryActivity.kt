/*
 * Receives WeChat SDK responses through the Umeng callback activity. A successful SendAuth
 * response that carries a code is posted on the "wechat_login_code" LiveEventBus channel, and the
 * activity then closes. All other responses go to the base handling.
 */
package solleto.com.shenzhi.solleto.wxapi

import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
    override fun onResp(resp: BaseResp?) {

        // A null response skips every branch, so not even the base handling runs.
        resp?.apply {
            // responses of type 19 go straight to the default handling
            if (type == 19) {
                super.onResp(resp)
            } else {
                if (resp is SendAuth.Resp) {
                    if (resp.errCode == 0) {
                        // An errCode of 0 with a null or empty code falls through to the base
                        // handling.
                        if (!resp.code.isNullOrEmpty()) {
                            //获取登录凭证
                            LiveEventBus.get<String>("wechat_login_code").post(resp.code)

                            // Returning here keeps the base handling below from also processing a
                            // code that has already been posted.
                            finish()
                            return
                        }
                    }
                }
                super.onResp(resp)
            }
        }


    }
}
