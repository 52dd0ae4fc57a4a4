/*
 * Lets the user request a withdrawal of their balance to a bank card, WeChat or Alipay, and sends
 * it through DistributionViewModel. On start it requests the remaining balance and shows it once
 * the observer fires. The radio group sets withdrawType and shows only the matching form. A bank
 * card withdrawal is sent at once. WeChat and Alipay first need a QR code image, picked from the
 * gallery after a storage permission request and kept as a local path; on submit that file is
 * uploaded through CommonViewModel, and the upload observer then sends the withdrawal with the
 * returned URL.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.PictureConfigHolder
import solleto.com.shenzhi.solleto.utils.loadForChoice
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.vm.DistributionViewModel

class WithdrawAty : BaseActivity() {
    
    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }
    
    @BindViewModel
    lateinit var vModel: DistributionViewModel
    
    @BindViewModel
    lateinit var commonModel: CommonViewModel
    
    // 1: bank card, 2: WeChat, 3: Alipay
    private var withdrawType = 1
    
    /**
     * Local path of the chosen WeChat QR code image, or empty when none is chosen.
     * ChooseMediaCallback sets it and the remove button clears it; while it is set, taps on the
     * image do not open the picker again.
     */
    private var wechatCodePath: String = ""
    
    /**
     * Same as wechatCodePath, for the Alipay QR code image.
     */
    private var alipayCodePath: String = ""
    
    
    override fun initData() {
        // The loading shown here is hidden in the rest-money observer in dataObserver.
        vModel.requestRestMoney()
        showLoading()
    }
    
    override fun initView() {
        findViewById<RadioGroup>(R.id.rg_withdraw_type).setOnCheckedChangeListener { group, checkedId ->
            this.onWithdrawTypeChanged(group, checkedId)
        }
    
        findViewById<ImageView>(R.id.iv_wechat_code).setOnClick {
            // Picking only starts when the slot is empty, so a chosen image must be removed before
            // another can be picked.
            if (wechatCodePath.isEmpty()) {
                // If the storage group is granted, WechatPermissionCallback opens the picker with
                // type 1; if denied, it shows a toast.
                PermissionUtils.permission("android.permission-group.STORAGE")
                    .callback(WechatPermissionCallback(this@WithdrawAty))
                    .request()
            }
        }
        findViewById<ImageView>(R.id.iv_remove_wechat).setOnClick {
            // Clearing the path unlocks the picker and makes submission fail the "upload QR code"
            // check until a new image is chosen.
            wechatCodePath = ""
            findViewById<ImageView>(R.id.iv_wechat_code).setImageResource(R.mipmap.img_add_pic)
        }
    
        findViewById<ImageView>(R.id.iv_alipay_code).setOnClick {
            if (alipayCodePath.isEmpty()) {
                PermissionUtils.permission("android.permission-group.STORAGE")
                    .callback(AlipayPermissionCallback(this@WithdrawAty))
                    .request()
            }
        }
        findViewById<ImageView>(R.id.iv_remove_alipay).setOnClick {
            alipayCodePath = ""
            findViewById<ImageView>(R.id.iv_alipay_code).setImageResource(R.mipmap.img_add_pic)
        }
    
        // Checks only the fields of the current withdrawType, in order; the first failing check
        // shows its toast and nothing is sent.
        findViewById<TextView>(R.id.tv_withdraw).setOnClick {
            when (withdrawType) {
                1 -> {
                    if (findViewById<EditText>(R.id.et_user_name).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请输入持卡人姓名") }
                    } else if (findViewById<EditText>(R.id.et_bank_number).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请填写银行卡号") }
                    } else if (findViewById<EditText>(R.id.et_bank_number).text.length !in 16..19) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请填写正确的银行卡号") }
                    } else if (findViewById<EditText>(R.id.et_bank_name).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请填写所属银行") }
                    } else if (findViewById<EditText>(R.id.et_bank_money).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请输入提现金额") }
                    } else {
                        // A bank card withdrawal needs no upload, so it goes straight to withdraw
                        // with positional arguments.
                        vModel.withdraw(
                            withdrawType,
                            findViewById<EditText>(R.id.et_bank_money).text.toString(),
                            findViewById<EditText>(R.id.et_user_name).text.toString(),
                            findViewById<EditText>(R.id.et_bank_number).text.toString(),
                            findViewById<EditText>(R.id.et_bank_name).text.toString()
                        )
                        // Loading is hidden by the withdraw success observer, which also closes
                        // the screen.
                        showLoading()
                    }
    
                }
                2 -> {
                    if (findViewById<EditText>(R.id.et_wechat_account).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请填写您的微信账号") }
                    } else if (findViewById<EditText>(R.id.et_wechat_money).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请输入提现金额") }
                    } else if (wechatCodePath.isEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请上传微信收款二维码") }
                    } else {
                        // Only the QR code file is sent here; the WeChat withdrawal itself is sent
                        // from the uploadData observer once the URL arrives.
                        commonModel.upLoadFile(wechatCodePath)
                        showLoading()
                    }
                    
                }
                3 -> {
                    if (findViewById<EditText>(R.id.et_alipay_account).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请填写您的支付宝账号") }
                    } else if (findViewById<EditText>(R.id.et_alipay_money).text.isNullOrEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请输入提现金额") }
                    } else if (alipayCodePath.isEmpty()) {
                        with(ToastUtil) { this@WithdrawAty.showToast("请上传支付宝收款二维码") }
                    } else {
                        commonModel.upLoadFile(alipayCodePath)
                        showLoading()
                    }
                }
            }
        }
    }
    
    override fun dataObserver() {
        // Shows the balance with a yuan prefix; if the response or its money is null, the text
        // stays as it was, but loading is still hidden.
        quickObserveSuccess(vModel.getRestMoneyData()) { rsp ->
            this@WithdrawAty.hideLoading()
            rsp?.money?.let {
                findViewById<TextView>(R.id.tv_rest_money).text = "￥$it"
            }
        }
    
        quickObserveSuccess(vModel.getWithdrawData()) { _ ->
            this@WithdrawAty.hideLoading()
            with(ToastUtil) { this@WithdrawAty.showToast("提现发起成功，请等待打款~") }
            // Posts an empty payload on "withdraw_success" before finish(), so any listener on
            // that key can react.
            LiveEventBus.get<String>("withdraw_success").post("")
            finish()
        }
    
        // After the QR code image is uploaded, submit the withdrawal with its url
        quickObserveSuccess(commonModel.uploadData) { url ->
            if (url.isNullOrEmpty()) {
                with(ToastUtil) { this@WithdrawAty.showToast("二维码上传失败，请重试~") }
                hideLoading()
            } else {
                // withdrawType is read when the upload result arrives, not when submit was
                // pressed, so it decides which form's fields go with the URL. Loading stays
                // visible until the withdraw observer hides it.
                when (withdrawType) {
                    2 -> {
                        vModel.withdraw(
                            type = 2, accountMoney = findViewById<EditText>(R.id.et_wechat_money).text.toString(),
                            wechatName = findViewById<EditText>(R.id.et_wechat_account).text.toString(), wechatQrcode = url
                        )
                    }
            
                    else -> {
                        // Only types 2 and 3 start an upload, so this branch sends the Alipay
                        // form.
                        vModel.withdraw(
                            type = 3, accountMoney = findViewById<EditText>(R.id.et_alipay_money).text.toString(),
                            alipayName = findViewById<EditText>(R.id.et_alipay_account).text.toString(), alipayQrcode = url
                        )
                    }
                }
            }
        }
    }
    
    private fun onWithdrawTypeChanged(group: RadioGroup, checkedId: Int) {
        // withdrawType comes from the checked button's position, for example the second child,
        // index 1, gives type 2. Buttons must be direct children ordered bank, WeChat, Alipay; a
        // button that is not found gives index -1, type 0, and no section changes.
        val checkedRadioButton = group.findViewById<View>(checkedId)
        withdrawType = group.indexOfChild(checkedRadioButton) + 1
        when (withdrawType) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_bank_card).show()
                findViewById<LinearLayout>(R.id.ll_wechat).hide()
                findViewById<LinearLayout>(R.id.ll_alipay).hide()
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_bank_card).hide()
                findViewById<LinearLayout>(R.id.ll_wechat).show()
                findViewById<LinearLayout>(R.id.ll_alipay).hide()
            }
            3 -> {
                findViewById<LinearLayout>(R.id.ll_bank_card).hide()
                findViewById<LinearLayout>(R.id.ll_wechat).hide()
                findViewById<LinearLayout>(R.id.ll_alipay).show()
            }
        }
        // Closes the soft keyboard left open by a field in the form that was just hidden.
        KeyboardUtils.hideSoftInput(findViewById<RadioGroup>(R.id.rg_withdraw_type))
    }
    
    // type 1 picks the WeChat QR code, any other value the Alipay one
    private fun choosePic(type: Int) {
        // Opens the gallery for images only, with no camera entry and at most one pick. The result
        // goes to ChooseMediaCallback with the same type, which chooses which path field it fills.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(PictureConfigHolder.createImageEngine())
            .isDisplayCamera(false)
            .setMaxSelectNum(1)
            .forResult(ChooseMediaCallback(type, this))
    }
    
    /**
     * Holds the activity so that a granted permission opens the picker for the WeChat slot with
     * type 1.
     */
    class WechatPermissionCallback(private val aty: WithdrawAty) : PermissionUtils.FullCallback {
        override fun onGranted(permissionsGranted: MutableList<String>) {
            aty.choosePic(1)
        }
    
        override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
            with(ToastUtil) { aty.showToast("请前往系统设置中打开相册权限") }
        }
    }
    
    class AlipayPermissionCallback(private val aty: WithdrawAty) : PermissionUtils.FullCallback {
        override fun onGranted(permissionsGranted: MutableList<String>) {
            // Passes 2, which ChooseMediaCallback treats as Alipay because it is not 1.
            aty.choosePic(2)
        }
    
        override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
            with(ToastUtil) { aty.showToast("请前往系统设置中打开相册权限") }
        }
    }
    
    /**
     * Saves the picked image's real path into the field for its type and loads it into the
     * matching ImageView.
     */
    class ChooseMediaCallback(private val type: Int, private val aty: WithdrawAty) : OnResultCallbackListener<LocalMedia> {
    
        @SuppressLint("NotifyDataSetChanged")
        override fun onResult(result: ArrayList<LocalMedia?>?) {
            // A null or empty result leaves the path and image as they were; otherwise only the
            // first item is used.
            result?.let {
                if (it.isEmpty()) return@let
                if (type == 1) {
                    aty.wechatCodePath = it[0]!!.realPath
                    aty.findViewById<ImageView>(R.id.iv_wechat_code).loadForChoice(aty.wechatCodePath)
            
                } else {
                    aty.alipayCodePath = it[0]!!.realPath
                    aty.findViewById<ImageView>(R.id.iv_alipay_code).loadForChoice(aty.alipayCodePath)
                }
            }
        }
    
        /**
         * Cancelling keeps any earlier choice, since neither path is touched.
         */
        override fun onCancel() {
                
        }
    }
}
