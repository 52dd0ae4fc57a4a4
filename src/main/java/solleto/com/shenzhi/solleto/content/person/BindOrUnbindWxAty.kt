/*
 * Shows whether the cached user has a WeChat nickname and switches between binding and unbinding
 * on that basis. Both paths end the same way: the server call succeeds, user info is fetched
 * again, and only that reply hides the loading, updates the cache and redraws the screen. The
 * button state therefore comes from the refreshed user info.
 */
package solleto.com.shenzhi.solleto.content.person

import android.app.Activity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_bind_wx.*
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.WeChatUtils
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.UserViewModel

/**
 * Binds the account to WeChat (WeChat's auth code, posted on "wechat_login_code" by WXEntryActivity,
 * goes to the server) or unbinds it. Each change posts "wechat_bind_change". Opened from an order
 * ("isFromOrder"), a successful bind returns RESULT_OK and closes.
 */
class BindOrUnbindWxAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: UserViewModel

    override fun getLayoutId() = R.layout.activity_bind_wx

    /**
     * The cached WeChat nickname is the only sign of a binding; null or empty means unbound.
     */
    private fun refreshUI() {
        val nick = UserCache.getWxNick()
        tv_wx_state.text = if (nick.isNullOrEmpty()) "当前账号未绑定微信" else "已绑定微信：$nick"
        tv_bind_wx.text = if (nick.isNullOrEmpty()) "绑定微信" else "解除绑定"
    }

    override fun initView() {
        refreshUI()
        tv_bind_wx.setOnClick {
            // The action is chosen from the cache at the moment of the tap, not from the button
            // text.
            if (UserCache.getWxNick().isNullOrEmpty()) {
                if (!WeChatUtils.isWeChatInstalled()) {
                    ToastUtil.toastRes(this, R.string.wechat_uninstall_tip)
                    return@setOnClick
                }
                BaseApplication.wxApi()?.sendReq(SendAuth.Req().apply {
                    scope = "snsapi_userinfo"
                    // The state value bind_wx tags this auth request, as against the login
                    // request, which uses login. If wxApi() gives null, nothing is sent.
                    state = "bind_wx"
                })
            } else {
                TipDialog(this).setMessage("解除绑定后将无法使用微信登录，确定解除？").setOnConfirmListener {
                    vModel.unBindWxOpenId()
                    // Loading shows once the unbind request has started and stays until user info
                    // arrives.
                    showLoading()
                }.show()
            }
        }
    }

    override fun dataObserver() {
        // Any code posted on this channel while this screen observes it is sent to the server to
        // bind.
        LiveEventBus.get<String>("wechat_login_code").observe(this) {
            vModel.bindWxOpenId(it)
            showLoading()
        }
        quickObserveSuccess(vModel.bindWxData) {
            ToastUtil.toast(this, "绑定成功")
            // A bind is not reflected on screen until the refreshed user info replaces the cached
            // copy.
            vModel.requestUserInfo()
        }
        quickObserveSuccess(vModel.unbindWxData) {
            ToastUtil.toast(this, "已解除绑定")
            vModel.requestUserInfo()
        }
        quickObserveSuccess(vModel.userInfoData) {
            hideLoading()
            UserCache.updateUserInfo(it)
            refreshUI()
            // The post carries an empty payload; it only signals the change.
            LiveEventBus.get<String>("wechat_bind_change").post("")
            // The screen closes only when it was opened from an order and the refreshed cache now
            // holds a nickname, so an unbind here keeps it open.
            if (intent.getBooleanExtra("isFromOrder", false) && !UserCache.getWxNick().isNullOrEmpty()) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
