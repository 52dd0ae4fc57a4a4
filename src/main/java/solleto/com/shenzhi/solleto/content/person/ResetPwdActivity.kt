/*
 * Screen that either resets a forgotten password with a phone number and SMS code, or changes the
 * password using the old one when started with the "isModify" extra set to true. initView reads
 * that flag, wires the inputs and checks the fields before calling LoginViewModel. dataObserver
 * reacts to successful results by hiding the loading state, showing a toast and closing the
 * screen. A Handler drives a once-per-second countdown on the SMS button, sharing delTime with the
 * click handler, and onDestroy drops any pending ticks.
 */
package solleto.com.shenzhi.solleto.content.person

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import kotlinx.android.synthetic.main.activity_reset_pwd.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmActivity
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.LoginViewModel

class ResetPwdActivity : BaseActivity(), IMvvmActivity {

    @BindViewModel
    lateinit var viewModel: LoginViewModel

    /**
     * Set only in initView and read by the confirm handler to pick which fields to check and which
     * view model call to make.
     */
    private var isModify: Boolean = false

    override fun dataObserver() {
        // Only a toast here; the button countdown already started at click time, before any result
        // arrives.
        quickObserveSuccess(viewModel.smsData) {
            ToastUtil.toast(this, "验证码已发送")
        }
        quickObserveSuccess(viewModel.resetPwdData) {
            hideLoading()
            ToastUtil.toast(this, "重置密码成功")
            finish()
        }

        quickObserveSuccess(viewModel.modifyPwdData) {
            hideLoading()
            ToastUtil.toast(this, "修改密码成功")
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_reset_pwd

    override fun initView() {
        isModify = intent.getBooleanExtra("isModify", false)
        // Modify mode hides the phone and code rows, and the confirm handler then skips checking
        // those fields.
        if (isModify) {
            tv_des.text = "修改密码"
            rl_in_phone.gone()
            rl_in_code.gone()
            rl_in_old_pwd.visible()
        }
        iv_clear_number.setOnClick {
            et_number.setText("")
        }
        et_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // isNullOrEmpty also covers a null Editable, so the clear icon shows only while
                // the number field has text.
                val isHide = s.isNullOrEmpty()
                iv_clear_number.visibility = if (isHide) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        cb_control_old.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                et_old_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_old_pwd.transformationMethod = PasswordTransformationMethod.getInstance()

            }
            // Keeps the cursor at the end of the text after switching between visible and masked
            // display; the two listeners below repeat this for the other password fields.
            et_old_pwd.setSelection(et_old_pwd.length())
        }

        cb_control_pwd1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                et_new_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_new_pwd.transformationMethod = PasswordTransformationMethod.getInstance()

            }
            et_new_pwd.setSelection(et_new_pwd.length())
        }

        cb_control_pwd2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                et_sure_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_sure_pwd.transformationMethod = PasswordTransformationMethod.getInstance()

            }
            et_sure_pwd.setSelection(et_sure_pwd.length())
        }

        //获取验证码
        tv_sms_code.setOnClick {
            // Only the length is checked, so any 11 or more characters pass.
            if (et_number.text.length < 11) {
                ToastUtil.toastRes(this, R.string.hint_phone_number)
                return@setOnClick
            }
            viewModel.sendSmsCode(et_number.text.toString(), 3)
            // Resets the counter before the first tick, so each successful send restarts a full
            // 60-second wait.
            delTime = 60
            timeHandler.sendEmptyMessage(TIME_FLAG)
        }


        //确认
        bt_confirm.setOnClick {
            if (this.isModify) {
                val isEmpty = et_old_pwd.text.isNullOrEmpty()
                if (isEmpty) {
                    ToastUtil.toast(this, "请输入旧密码")
                    return@setOnClick
                }
            } else {
                if (et_number.text.length < 11) {
                    ToastUtil.toastRes(this, R.string.hint_phone_number)
                    return@setOnClick
                }
                val isEmpty = et_sms_code.text.isNullOrEmpty();
                if (isEmpty) {
                    ToastUtil.toastRes(this, R.string.input_sms_code)
                    return@setOnClick
                }
            }

            val pwd1 = et_new_pwd.text.toString()
            val pwd2 = et_sure_pwd.text.toString()
            // Both entries must have at least 6 characters; for example, "abc12" (5 characters) is
            // rejected before the match check.
            if (pwd1.length < 6 || pwd2.length < 6) {
                ToastUtil.toast(this, "密码不能低于6位")
                return@setOnClick
            }
            if (pwd1 != pwd2) {
                ToastUtil.toast(this, "两次密码输入不一致")
                return@setOnClick
            }
            if (isModify) {
                viewModel.modifyPwd(et_old_pwd.text.toString(), pwd1, pwd2)
            } else {
                viewModel.resetPwd(et_number.text.toString(), et_sms_code.text.toString(), pwd1, pwd2)
            }
            showLoading()
        }

    }

    /**
     * Shared by the SMS click handler, which resets it, and timeHandler, which counts it down.
     */
    private var delTime = 60
    private val TIME_FLAG = 110
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so ticks
     * run there and may touch views.
     */
    private val timeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            tv_sms_code.isEnabled = false
            tv_sms_code.text = "${delTime}s后重发"
            // Trace: the first tick shows 60s and leaves 59, then a new tick is scheduled every
            // 1000 ms. The tick that shows 1s leaves 0 and restores the button, so there are 60
            // labels in all.
            delTime--
            if (delTime == 0) {
                tv_sms_code.text = "获取验证码"
                tv_sms_code.isEnabled = true
                // Drops any tick still queued, for example one from an extra sendEmptyMessage.
                removeMessages(TIME_FLAG)
            } else {
                sendEmptyMessageDelayed(TIME_FLAG, 1000);
            }
        }
    }

    override fun onDestroy() {
        // Pending ticks would otherwise run after destruction and update views of a finished
        // activity.
        timeHandler.removeMessages(TIME_FLAG)
        super.onDestroy()
    }
}
