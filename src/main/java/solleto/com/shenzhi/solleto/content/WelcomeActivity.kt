/*
 * Decides at launch whether consent is needed. initData reads the stored flag and goes straight to
 * the main screen when it is set. Otherwise it shows a dialog that cannot be cancelled, whose
 * confirm stores the flag before opening the main screen.
 */
package solleto.com.shenzhi.solleto.content

import android.content.Intent
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

/**
 * The launcher: asks once for the privacy terms, then opens the main screen. Declining closes the
 * app.
 */
class WelcomeActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_welcome

    override fun initData() {
        if (UserCache.hasAgreePrivacy) {
            openMain()
            return
        }
        TipDialog(this).setTipTitle("用户协议与隐私政策")
            .setContent("请阅读并同意《用户协议》与《隐私政策》后使用本应用。")
            .setOnConfirmListener {
                UserCache.hasAgreePrivacy = true
                openMain()
            }.apply {
                setCancelable(false)
                // This runs on every dismissal, but only a dismissal without consent finishes the
                // screen, because a confirm has already set the flag.
                setOnDismissListener { if (!UserCache.hasAgreePrivacy) finish() }
            }.show()
    }

    private fun openMain() {
        // Finishing here keeps this screen out of the back stack, so back from the main screen
        // does not return to it.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
