/*
 * Shows one agreement's HTML in a web view, lets the user draw a signature, uploads the drawing,
 * splices a signature block into the HTML and then submits the signature. initData reads the id
 * and requests the detail. dataObserver reacts to three results: the detail renders the content,
 * the upload stores the image URL and rebuilds the signature block, and the sign result toasts,
 * sets RESULT_OK and finishes. curImgUrl is the shared switch: while it is empty, the go-sign
 * button opens the drawing window; once it is set, the button submits. The checkbox must be ticked
 * before any drawing window opens.
 */
package solleto.com.shenzhi.solleto.content.person.signagreement

import android.app.Activity
import android.view.Gravity
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_sign_agreement_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.SignAgreementWindow
import solleto.com.shenzhi.solleto.response.AgreementListRsp
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel
import java.text.SimpleDateFormat

class AgreementDetailActivity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: UserViewModel

    @BindViewModel
    lateinit var comModel: CommonViewModel

    /**
     * Falls back to 0 when the intent carries no "agreeId" extra.
     */
    private var agreeId = 0

    private var signModel: AgreementListRsp? = null

    /**
     * Stays empty until an upload succeeds, and decides whether tv_go_sign draws or submits.
     */
    private var curImgUrl = ""

    private var signWindow: SignAgreementWindow? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_agreement_detail
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.agreementDetail()) {
            hideLoading()
            signModel = it
            signModel?.let { model ->
                web_agree.loadHtmlData(model.content)
                // A status below 5 shows the checkbox and text rows. The edit button appears only
                // when the content already holds the signature paragraph marker.
                if (model.status < 5) {
                    ll_cb.visible()
                    ll_tv.visible()
                    if (model.content.contains("<p class=\"right\">")) {
                        tv_edit_sign.visible()
                    } else {
                        tv_edit_sign.gone()
                    }
                } else {
                    ll_cb.gone()
                    ll_tv.gone()
                }
            }
        }
        quickObserveSuccess(comModel.uploadData) {
            hideLoading()
            signWindow?.dismiss()
            // A null upload result leaves this empty, so the next tap reopens the drawing window
            // instead of submitting.
            curImgUrl = it ?: ""
            // Starts with the same paragraph marker that is checked when the detail loads and when
            // the block is spliced. The date uses today's time in the device's default locale, and
            // the image source is the uploaded URL.
            val sign_html: String = "<p class=\"right\">" +
                    "<span style=\"float: right;\">" +
                    "<span style=\"display: block;font-size: 14px;font-weight: bold;\">" +
                    "乙方（签字）</br>" +
                    "签订日期：${SimpleDateFormat("yyyy年MM月dd日").format(System.currentTimeMillis())}</span>" +
                    "<img style=\"height: 150px;margin-left: 30px;-moz-transform:rotate(-90deg);-webkit-transform:rotate(-90deg);\" " +
                    "src=\"$it\">" +
                    "</span>" +
                    "</p>"
            signModel?.let {
                // Replace an existing signature block, otherwise append one
                if (it.content.contains("<p class=\"right\">")) {
                    // Cuts from the first marker to the end, so anything after an old signature is
                    // dropped. For example, "A<p class=\"right\">old" becomes "A" followed by the
                    // new block.
                    val endIndex = it.content.indexOf("<p class=\"right\">")
                    val content = it.content.substring(0, endIndex)
                    it.content = content + sign_html
                } else {
                    it.content = it.content + sign_html
                }
                // Only the in-memory copy of the content changes; the submit call sends just the
                // id and the image URL.
                web_agree.loadHtmlData(it.content)
            }
        }
        quickObserveSuccess(vModel.signAgreementResult()) {
            hideLoading()
            ToastUtil.toast(this, "签名提交成功~")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun initData() {
        agreeId = intent.getIntExtra("agreeId", 0)
        vModel.getAgreementDetail(agreeId)
        showLoading()
    }

    override fun initView() {
        tv_agreement.setOnClick {
            cb_agree.isChecked = !cb_agree.isChecked
        }
        tv_go_sign.setOnClick {
            if (curImgUrl.isEmpty()) {
                if (!cb_agree.isChecked) {
                    ToastUtil.toastRes(this, R.string.check_agreement)
                    return@setOnClick
                }
                // A null drawing result is ignored. The upload result comes back through the
                // uploadData observer.
                signWindow = SignAgreementWindow(this) {
                    it?.let {
                        comModel.upLoadFile(it.path)
                        showLoading()
                    }
                }
                signWindow?.showAtLocation(tv_go_sign, Gravity.CENTER, 0, 0)
            } else {
                vModel.signAgreement(agreeId,curImgUrl)
                showLoading()
            }
        }
        // Lets the user redraw even after a URL exists. The window is anchored to tv_go_sign like
        // the first one.
        tv_edit_sign.setOnClick {
            if (!cb_agree.isChecked) {
                ToastUtil.toastRes(this, R.string.check_agreement)
                return@setOnClick
            }
            signWindow = SignAgreementWindow(this) {
                it?.let {
                    comModel.upLoadFile(it.path)
                    showLoading()
                }
            }
            signWindow?.showAtLocation(tv_go_sign, Gravity.CENTER, 0, 0)
        }
    }
}
