/*
 * Second step of account deletion: it checks the phone number and SMS code, asks UserViewModel to
 * send a code or delete the account, and reacts to the LiveData results. Tapping the get-code view
 * starts a countdown: the inner handler posts message 110 to itself each second until delTime
 * reaches zero. A successful deletion clears the user cache, posts 0 under "home_tab_change" and
 * opens MainActivity. onDestroy drops any pending countdown message.
 */
package solleto.com.shenzhi.solleto.content.person

import android.content.Intent
import android.os.Handler
import android.os.Message
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_clear_account2.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.MainActivity
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.UserViewModel

/**
 *
 * Description: 注销账号第二步
 *
 */
class ClearAccountStep2Activity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: UserViewModel

    /**
     * Seconds left before a code can be resent. It is reset to 60 before each countdown and
     * decremented on every handler tick.
     */
    private var delTime = 60

    private val timeHandler = CountdownHandler()

    override fun getLayoutId(): Int {
        return R.layout.activity_clear_account2
    }

    override fun initView() {
        tv_get_code.setOnClick {
            // Only the length is checked here. Any input of 11 or more characters passes.
            if (et_phone.text.length < 11) {
                ToastUtil.toastRes(this, R.string.hint_phone_number)
                return@setOnClick
            }
            vModel.sendClearAccountCode(et_phone.text.toString())
            delTime = 60
            // Sending at once shows the first label immediately, and later ticks follow 1000 ms
            // apart.
            timeHandler.sendEmptyMessage(110)
        }

        bt_confirm.setOnClick {
            if (et_phone.text.length < 11) {
                ToastUtil.toastRes(this, R.string.hint_phone_number)
                return@setOnClick
            }
            if (et_code.text.isNullOrEmpty()) {
                ToastUtil.toastRes(this, R.string.input_sms_code)
                return@setOnClick
            }
            vModel.clearAccount(et_phone.text.toString(), et_code.text.toString())
            // Loading is hidden only in the success observer of clearAccountLiveData.
            showLoading()
        }
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.sendCodeLiveData) {
            ToastUtil.toast(this, "验证码已发送")
        }

        quickObserveSuccess(vModel.clearAccountLiveData) {
            hideLoading()
            ToastUtil.toast(this, "账号注销完成")
            UserCache.clearUserInfo()
            LiveEventBus.get<Int>("home_tab_change").post(0)
            startActivity(Intent(this@ClearAccountStep2Activity, MainActivity::class.java))
        }
    }

    override fun onDestroy() {
        // This clears every pending message, so a delayed tick cannot reach the views after
        // destroy.
        timeHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** Counts down the resend interval of the SMS code once per second. */
    private inner class CountdownHandler : Handler() {
        override fun handleMessage(msg: Message) {
            tv_get_code.isEnabled = false
            tv_get_code.text = "${delTime}s后重发"
            // For example, the first tick shows 60 and then stores 59. The tick that shows 1
            // leaves 0, which restores the view and stops rescheduling.
            delTime--
            if (delTime == 0) {
                tv_get_code.text = "获取验证码"
                tv_get_code.isEnabled = true
                removeMessages(110)
            } else {
                sendEmptyMessageDelayed(110, 1000)
            }
        }
    }
}
