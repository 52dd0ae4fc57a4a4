/*
 * Collects a phone number and SMS code, then asks LoginViewModel to bind them to the OpenIdInfoRsp
 * passed in the wxData extra. initView wires the clear icon, the SMS request and the confirm
 * button, while dataObserver reacts to the smsData and wxOpenInfo results. A successful bind
 * stores the response through UserCache, posts "login" on login_state_changed and closes the
 * screen. The loading indicator that bindPhone shows is hidden only in the wxOpenInfo success
 * handler.
 */
package solleto.com.shenzhi.solleto.content.person

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_phone.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.OpenIdInfoRsp
import solleto.com.shenzhi.solleto.response.WxUserInfo
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.vm.LoginViewModel

class BindPhoneActivity : BaseActivity() {

    @BindViewModel
    lateinit var viewModel : LoginViewModel

    override fun getLayoutId()= R.layout.activity_bind_phone

    override fun dataObserver() {
        quickObserveSuccess(viewModel.smsData){
            ToastUtil.toast(this, "验证码已发送")
        }
        quickObserveSuccess(viewModel.wxOpenInfo){
            hideLoading()
            ToastUtil.toast(this, "绑定登录成功~")
            // Convert the response to WxUserInfo through a JSON round trip
            val js = GsonUtils.toJson(it)
            val wxInfo = GsonUtils.fromJson(js, WxUserInfo::class.java)
            // Saving comes before posting the event, so a listener reacting to login_state_changed
            // finds the new info already in UserCache.
            UserCache.saveWxUserInfo(wxInfo)
            LiveEventBus.get<String>("login_state_changed").post("login")
            finish()
        }
    }

    override fun initView() {
        // Because this is a non-null cast, it throws if the extra is missing or holds another
        // type.
        val wxData = intent.getSerializableExtra("wxData") as OpenIdInfoRsp
        MyLog.logI("wxData->${GsonUtils.toJson(wxData)}")
        iv_clear_number.setOnClickListener { clearNumber(it) }
        et_number.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the field holds text, and a null Editable
                // counts as empty.
                iv_clear_number.visibility = if(s?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tv_sms_code.setOnClickListener { requestSmsCode(it) }
        bt_confirm.setOnClickListener { bindPhone(wxData,it) }
    }

    private fun clearNumber(view: View) {
        et_number.setText("")
    }

    private fun requestSmsCode(view: View) {
        // Only the length is checked: a 10-character entry shows the hint toast, while 11 or more
        // characters go through.
        if (et_number.text.length < 11){
            ToastUtil.toastRes(this, R.string.hint_phone_number)
            return
        }
        viewModel.sendSmsCode(et_number.text.toString(),1)
    }

    private fun bindPhone(wxData: OpenIdInfoRsp, view: View) {
        if (et_number.text.length < 11){
            ToastUtil.toastRes(this, R.string.hint_phone_number)
            return
        }
        // Only emptiness is checked here, so the code's length and format are left to the server.
        if (et_sms_code.text == null || et_sms_code.text.isNullOrEmpty()){
            ToastUtil.toastRes(this, R.string.input_sms_code)
            return
        }
        viewModel.bindPhone(et_number.text.toString(),et_sms_code.text.toString(),wxData)
        // Loading is shown after the request is sent and is hidden only in the wxOpenInfo success
        // handler.
        showLoading()
    }

}
