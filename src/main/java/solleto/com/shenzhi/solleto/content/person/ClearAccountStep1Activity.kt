/*
 * Loads agreement 200976 through UserViewModel and renders its content as HTML. Confirming opens
 * ClearAccountStep2Activity, and cancelling goes back.
 */
package solleto.com.shenzhi.solleto.content.person

import android.content.Intent
import kotlinx.android.synthetic.main.activity_clear_account.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.UserViewModel

class ClearAccountStep1Activity : BaseActivity() {

    @BindViewModel
    lateinit var vModel : UserViewModel

    override fun getLayoutId()= R.layout.activity_clear_account

    override fun dataObserver() {
        quickObserveSuccess(vModel.agreementData){
            hideLoading()
            // A null response or null content renders as an empty string.
            tv_show_agreement.dealHtml(it?.content ?: "")
        }
    }

    override fun initView() {
        tv_sure_clear.setOnClick {
            startActivity(Intent(this,ClearAccountStep2Activity::class.java))
        }
        tv_cancel_clear.setOnClick { onBackPressed() }
    }

    override fun initData() {
        vModel.loadAgreement(200976)
        // The loading indicator is hidden only when agreementData succeeds.
        showLoading()
    }

}
