/*
 * Shows the signed-in user's cached avatar, nickname and phone, the state of an earlier
 * application when one is passed in, and two tabbed forms: one applies with real name and ID
 * number, the other binds an ERP account. Each form value is typed into an InputDialog and stored
 * only in its TextView, and each submit button reads the values back from there. Each submit
 * button sets applyType, checks its fields, calls the view model and shows loading. When
 * applyResult succeeds, dataObserver opens CheckStateAty with that applyType and closes this
 * screen.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.dialog.InputDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CheckStatusRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.DistributionViewModel
import solleto.com.shenzhi.solleto.widget.BaseTitle

/**
 * 分销申请页面
 */
class DistributionApplyAty : BaseActivity() {

    /**
     * 1 for the ID-number application, 2 for ERP binding. Each submit button writes it, and the
     * applyResult observer reads it later, so it holds whichever button was pressed last.
     */
    private var applyType = 1

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    override fun getLayoutId() = R.layout.activity_distribution_apply

    override fun initData() {}

    override fun initView() {
        // The title bar's settings action opens the online service screen.
        findViewById<BaseTitle>(R.id.base_title).settingClick {
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }
        //用户信息
        findViewById<ImageView>(R.id.iv_user_head).load(UserCache.getHeadImg(), 25)
        findViewById<TextView>(R.id.tv_user_nick).text = UserCache.getNickName()
        findViewById<TextView>(R.id.tv_user_phone).text = UserCache.getUserPhone()

        // The state of the last application (1 checking, 2 passed, 3 failed), passed on by the status
        // page's re-apply; a first application has none.
        when ((intent.getSerializableExtra("statusData") as? CheckStatusRsp)?.status) {
            // A missing extra, a value that is not a CheckStatusRsp, or a status outside 1 to 3
            // matches no branch, so the label and icon keep what the layout gives them.
            1 -> {
                findViewById<TextView>(R.id.tv_check_state).apply {
                    text = "审核中..."
                    setTextColor(ContextCompat.getColor(this@DistributionApplyAty, R.color.color_01b389))
                }
                findViewById<ImageView>(R.id.iv_check_state).setImageResource(R.mipmap.ic_checking)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_check_state).apply {
                    text = "审核通过"
                    setTextColor(ContextCompat.getColor(this@DistributionApplyAty, R.color.color_3c7bfc))

                }
                findViewById<ImageView>(R.id.iv_check_state).setImageResource(R.mipmap.ic_check_success)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_check_state).apply {
                    text = "审核失败"
                    setTextColor(ContextCompat.getColor(this@DistributionApplyAty, R.color.color_bfbfbf))

                }
                findViewById<ImageView>(R.id.iv_check_state).setImageResource(R.mipmap.ic_check_fail)
            }
        }
        // Only tab changes after this listener is attached switch the panels, so the first visible
        // panel comes from the layout. Position 1 shows the GM panel, and any other position shows
        // the common panel, including a null tab.
        findViewById<TabLayout>(R.id.tab_distribution).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 1) {
                    findViewById<LinearLayout>(R.id.ll_gm_player).visible()
                    findViewById<LinearLayout>(R.id.ll_common_player).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_gm_player).gone()
                    findViewById<LinearLayout>(R.id.ll_common_player).visible()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rl_real_name).setOnClick {
            // The confirmed text is written straight into the TextView, and the submit handlers
            // read it back from that view; a cancelled dialog leaves the old value.
            InputDialog(this).title("真实姓名").onConfirm { findViewById<TextView>(R.id.tv_real_name).text = it }.show()
        }
        findViewById<RelativeLayout>(R.id.rl_card_num).setOnClick {
            InputDialog(this).title("身份证号码").onConfirm { findViewById<TextView>(R.id.tv_card_num).text = it }.show()
        }
        //提交申请
        findViewById<TextView>(R.id.tv_apply_distribution).setOnClick {
            // Set before validation, so a tap that fails a check still changes applyType.
            applyType = 1
            // Only emptiness is checked here; the name's and ID number's format is not validated.
            if (findViewById<TextView>(R.id.tv_real_name).text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入真实姓名")
                return@setOnClick
            }
            if (findViewById<TextView>(R.id.tv_card_num).text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入身份证号码")
                return@setOnClick
            }
            vModel.submitApply(applyType, findViewById<TextView>(R.id.tv_real_name).text.toString(),
                findViewById<TextView>(R.id.tv_card_num).text.toString())
            // Loading is shown after the request is issued; the matching hideLoading is in
            // dataObserver's success block.
            showLoading()
        }
        //绑定ERP
        findViewById<RelativeLayout>(R.id.rl_erp_account).setOnClick {
            InputDialog(this).title("ERP账号").onConfirm { findViewById<TextView>(R.id.tv_erp_account).text = it }.show()
        }
        findViewById<RelativeLayout>(R.id.rl_erp_password).setOnClick {
            InputDialog(this).title("ERP密码").onConfirm { findViewById<TextView>(R.id.tv_erp_password).text = it }.show()
        }
        findViewById<TextView>(R.id.tv_bind_worker).setOnClick {
            // Set before validation, so a tap that fails a check still changes applyType to 2.
            applyType = 2
            // This form reads the same tv_real_name view as the ID-number form, so both forms
            // share one real name.
            if (findViewById<TextView>(R.id.tv_real_name).text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入真实姓名")
                return@setOnClick
            }
            if (findViewById<TextView>(R.id.tv_erp_account).text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入ERP账号")
                return@setOnClick
            }
            if (findViewById<TextView>(R.id.tv_erp_password).text.isNullOrEmpty()) {
                ToastUtil.showToast(this, "请输入ERP密码")
                return@setOnClick
            }
            // Values are read back from the TextViews as strings, in the order name, account,
            // password.
            vModel.bindErp(applyType, findViewById<TextView>(R.id.tv_real_name).text.toString(),
                findViewById<TextView>(R.id.tv_erp_account).text.toString(),
                findViewById<TextView>(R.id.tv_erp_password).text.toString())
            showLoading()
        }
    }


    override fun dataObserver() {
        quickObserveSuccess(vModel.applyResult) {
            hideLoading()
            ToastUtil.showToast(this, "发起申请成功，请等待审核")
            // applyType is read here, when the result arrives, not when the request was sent. For
            // example, after tapping the bind button it is 2, so the next screen receives
            // CheckStatusRsp(status = 1, type = 2).
            val intent = Intent(this, CheckStateAty::class.java)
            // The next screen receives status 1 and the form's type under the key "statusData" and
            // must read that same key.
            IntentHelper.fill(intent, arrayOf("statusData" to CheckStatusRsp(status = 1, type = applyType)))
            startActivity(intent)
            // Finishing removes this form, so going back from the status screen does not return to
            // it.
            finish()
        }
    }

}
