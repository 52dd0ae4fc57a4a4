package solleto.com.shenzhi.solleto.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.dialog_app_update.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.AppUpdateRsp

/**
 * Offers the new version of [rsp]. "立即更新" runs [onUpdate], which downloads and installs it;
 * the download reports through [onDownloadStart] and [updateProgress].
 */
class AppUpdateDialog(
    activity: Activity,
    private val rsp: AppUpdateRsp,
    private val onUpdate: () -> Unit
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_update)
        tv_update_version.text = "V" + rsp.app_android_version
        tv_update_cancel.setOnClickListener { dismiss() }
        tv_update_confirm.setOnClickListener { onUpdate() }
    }

    /** Shows the progress bar and stops a second start. */
    fun onDownloadStart() {
        pb_update.visible()
        pb_update.progress = 0
        tv_update_confirm.isEnabled = false
        tv_update_confirm.text = "正在下载"
    }

    fun updateProgress(progress: Int) {
        pb_update.progress = progress
        tv_update_confirm.text = "正在下载 $progress%"
    }
}
