/*
 * Redeems a code the user types in. A non-blank entry is passed to the view model's useCode and a
 * loading indicator is shown. The observer registered in dataObserver hides the indicator and
 * confirms once useCodeData reports success. A second button opens the online service screen.
 */
package solleto.com.shenzhi.solleto.content.person

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.VipCenterViewModel

/** 兑换码使用*/
class UseCodeActivity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: VipCenterViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_use_code
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_use_code).setOnClick {
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            // Empty or whitespace-only input is rejected with a toast, and no request is sent.
            if (code.isBlank()) {
                ToastUtil.toast(this, "请输入兑换码~")
                return@setOnClick
            }
            vModel.useCode(code)
            // Loading starts only after the request has been issued.
            showLoading()
        }
        findViewById<TextView>(R.id.tv_connect_service).setOnClick {
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }
    }

    override fun dataObserver() {
        // Runs when useCodeData delivers a success result and closes the loading indicator opened
        // by the click handler.
        quickObserveSuccess(vModel.useCodeData) {
            hideLoading()
            ToastUtil.toast(this, "兑换成功~")
        }
    }
}
