/*
 * Shows the review state of a promoter application received as a CheckStatusRsp intent extra. It
 * switches the icon, texts and failure-reason block by status, and lets the user reapply.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.content.Intent
import android.text.Html
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_check_state.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CheckStatusRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class CheckStateAty : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_check_state
    }


    override fun initView() {
        // The cast throws if the extra is missing or is not a CheckStatusRsp; the same object is
        // forwarded when reapplying.
        val data = intent.getSerializableExtra("statusData") as CheckStatusRsp
        // Only status 3 (failed) and status 1 (in review) change the views; any other status
        // leaves the layout as inflated.
        when(data.status){
            3 ->{
                iv_check_state.setImageResource(R.mipmap.img_state_check_failed)
                tv_check_result.text = "审核失败"
                // Type 1 selects the ordinary promoter wording and any other type selects the
                // internal staff wording, with the result phrase coloured through Html.
                tv_check_result1.text = if (data.type == 1)  Html.fromHtml("申请成为星河学苑普通推广人<font color='#333333'>审核失败</font>") else Html.fromHtml("申请成为星河学苑内部员工推广人<font color='#333333'>审核失败</font>")
                tv_check_result2.gone()
                // The reason block is shown only on failure, filled from notes.
                ll_failed_reason.visible()
                tv_fail_reason.text = data.notes
            }

            1 ->{
                iv_check_state.setImageResource(R.mipmap.img_state_checking)
                tv_check_result.text = "审核中..."
                tv_check_result1.text = if (data.type == 1)  Html.fromHtml("申请成为星河学苑普通推广人<font color='#01B389'>审核中...</font>") else Html.fromHtml("申请成为星河学苑内部员工推广人<font color='#01B389'>审核中...</font>")
                tv_check_result2.visible()
                ll_failed_reason.gone()
            }
        }


        tv_re_apply.setOnClick{
            // The status object goes back to DistributionApplyAty under the same key, and this
            // screen finishes so Back does not return to it.
            startActivity(Intent(this@CheckStateAty,DistributionApplyAty::class.java).putExtra("statusData", data))
            finish()
        }
    }
}
