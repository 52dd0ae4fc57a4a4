/*
 * Takes a phone number with either a password or an SMS code, or asks WeChat for an auth code, and
 * sends them through LoginViewModel. Each success path saves the user to UserCache and ends in
 * loggedIn, which posts the login event and closes the screen with a result. A login finished on
 * another screen, after binding a phone, closes this one through the event observer instead.
 */
package solleto.com.shenzhi.solleto.content.person

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_login.*
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.WxUserInfo
import solleto.com.shenzhi.solleto.utils.WeChatUtils
import solleto.com.shenzhi.solleto.vm.LoginViewModel

/**
 * Login by phone and password (type 2) or by SMS code (type 1), or by WeChat. On success the
 * user is saved, "login_state_changed" is posted and the screen closes with RESULT_OK and data.
 */
class LoginActivity : BaseActivity() {

    @BindViewModel
    lateinit var viewModel: LoginViewModel

    /** 1: SMS code, 2: password. */
    private var loginType = 2

    override fun getLayoutId() = R.layout.activity_login

    override fun dataObserver() {
        // Password and SMS logins both end here.
        quickObserveSuccess(viewModel.loginData) {
            hideLoading()
            UserCache.saveUserInfo(it)
            loggedIn()
        }
        quickObserveSuccess(viewModel.smsData) {
            ToastUtil.toast(this, "验证码已发送")
        }
        quickObserveSuccess(viewModel.wxOpenInfo) {
            hideLoading()
            // The reply is turned into JSON and parsed back, so the cache gets a WxUserInfo whose
            // fields are matched by name.
            UserCache.saveWxUserInfo(GsonUtils.fromJson(GsonUtils.toJson(it), WxUserInfo::class.java))
            loggedIn()
        }
        // The WeChat auth code from WXEntryActivity.
        LiveEventBus.get<String>("wechat_login_code").observe(this) {
            // Loading shows before the code goes out; the wxOpenInfo branch hides it.
            showLoading()
            viewModel.wxGetUserInfo(it)
        }
        // A WeChat user who had to bind a phone first (BindPhoneActivity) is logged in then.
        LiveEventBus.get<String>("login_state_changed").observe(this) {
            // Only the "login" payload counts, and only once the cache reports a logged-in user.
            if (it == "login" && UserCache.isLogin()) finishLoggedIn()
        }
    }

    override fun initView() {
        // Prefills the phone number saved by the last login attempt.
        et_phone.setText(UserCache.getLastPhone())
        iv_close.setOnClickListener { finish() }
        tv_switch_type.setOnClickListener { switchType() }
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString().trim()
            // This is a length check only: 11 or more characters pass, so a 10-digit entry is
            // rejected.
            if (phone.length < 11) {
                ToastUtil.toastRes(this, R.string.hint_phone_number)
                return@setOnClickListener
            }
            viewModel.sendSmsCode(phone, 1)
        }
        tv_forget_pwd.setOnClickListener {
            startActivity(Intent(this, ResetPwdActivity::class.java))
        }
        bt_login.setOnClickListener { login() }
        tv_wechat_login.setOnClickListener { wechatLogin() }
    }

    private fun switchType() {
        // Flips between 2 and 1 and shows the matching field. Starting from 2, the first tap shows
        // the code field under the title 验证码登录.
        loginType = if (loginType == 2) 1 else 2
        if (loginType == 1) {
            et_pwd.gone()
            ll_code.visible()
            tv_title.text = "验证码登录"
            tv_switch_type.text = "密码登录"
        } else {
            ll_code.gone()
            et_pwd.visible()
            tv_title.text = "密码登录"
            tv_switch_type.text = "验证码登录"
        }
    }

    private fun login() {
        val phone = et_phone.text.toString().trim()
        if (phone.length < 11) {
            ToastUtil.toastRes(this, R.string.hint_phone_number)
            return
        }
        val code = et_code.text.toString().trim()
        // The code is trimmed but the password is not, so spaces in a password are kept.
        val pwd = et_pwd.text.toString()
        if (loginType == 1 && code.isEmpty()) {
            ToastUtil.toastRes(this, R.string.input_sms_code)
            return
        }
        if (loginType == 2 && pwd.isEmpty()) {
            ToastUtil.toast(this, "请输入密码")
            return
        }
        // The phone is saved before the request, so it is prefilled next time even if this login
        // fails.
        UserCache.saveLastPhone(phone)
        showLoading()
        // Both the code and the password are sent whatever the type, with the type passed
        // alongside them.
        viewModel.login(phone, code, pwd, loginType)
    }

    private fun wechatLogin() {
        if (!WeChatUtils.isWeChatInstalled()) {
            ToastUtil.toastRes(this, R.string.wechat_uninstall_tip)
            return
        }
        BaseApplication.getWxApi()?.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            // The state value login tags this auth request, as against bind_wx on the binding
            // screen.
            state = "login"
        })
    }

    private fun loggedIn() {
        ToastUtil.toast(this, "登录成功")
        // This post also reaches this screen's own login_state_changed observer, which can call
        // finishLoggedIn as well.
        LiveEventBus.get<String>("login_state_changed").post("login")
        finishLoggedIn()
    }

    private fun finishLoggedIn() {
        // The second of the two calls finds the activity already finishing and returns, so the
        // result is set only once.
        if (isFinishing) return
        setResult(Activity.RESULT_OK, Intent().putExtra("login", true))
        finish()
    }
}
