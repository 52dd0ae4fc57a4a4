/*
 * Shows the about screen and runs the in-app update flow. initData asks CommonViewModel for the
 * update config, and dataObserver stores the reply and sets hasNew when its version code exceeds
 * 3010. Clicking the update row shows a dialog whose action requests storage permission, downloads
 * the APK with loadApk and then calls installApk. On Android O and later, if installing unknown
 * apps is not allowed, installApk opens the system settings with request code 987, and
 * onActivityResult checks again and installs. A click before the reply arrives, or when no newer
 * version exists, only shows a toast.
 */
package solleto.com.shenzhi.solleto.content.person

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.AppUtils
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.visible
import java.io.File
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.dialog.AppUpdateDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.AppUpdateRsp
import solleto.com.shenzhi.solleto.utils.callPhone
import solleto.com.shenzhi.solleto.utils.loadApk
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.constant.AppConfig

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    @BindViewModel
    lateinit var cModel: CommonViewModel

    /**
     * Written by dataObserver and read by the update click; null until a successful reply arrives.
     */
    private var updateBean: AppUpdateRsp? = null
    /**
     * Set by the loadApk callbacks and read by installApk and onActivityResult, so a return from
     * settings installs the file downloaded earlier.
     */
    private var apkFile: File? = null
    /**
     * Only ever set to true here.
     */
    private var hasNew = false
    /**
     * Built on the first click with that moment's updateBean, then reused and shown again on later
     * clicks.
     */
    private var updateDialog: AppUpdateDialog? = null

    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_update).setOnClick {
            if (hasNew) {
                updateBean?.let { rsp ->
                    if (updateDialog == null) {
                        // The trailing lambda holds the download flow passed to the dialog.
                        updateDialog = AppUpdateDialog(this@AboutUsActivity, rsp) {
                            try {
                                // The download starts only inside onGranted.
                                PermissionUtils.permission(Manifest.permission_group.STORAGE)
                                    .callback(object : PermissionUtils.FullCallback {
                                        override fun onGranted(permissionsGranted: MutableList<String>) {
                                            // The first and last callbacks both store the file and
                                            // install it. The middle two forward download start
                                            // and progress to the dialog. A version of "3.1.0"
                                            // gives the name "EduApp-V3.1.0.apk".
                                            loadApk(this@AboutUsActivity,  rsp.app_download.apk, "EduApp-V" + rsp.app_android_version + ".apk",
                                                {
                                                    apkFile = it
                                                    installApk()
                                                },
                                                {
                                                    updateDialog?.onDownloadStart()
                                                },
                                                {
                                                    updateDialog?.updateProgress(it)
                                                },
                                                {
                                                    apkFile = it
                                                    installApk()
                                                })
                                        }

                                        override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
                                            // The same toast is shown whether the denial is
                                            // permanent or not.
                                            ToastUtil.toast(this@AboutUsActivity, "没有下载权限，请前往系统设置打开~")
                                        }
                                    })
                                    .request()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    updateDialog?.show()
                }
            } else {
                ToastUtil.toast(this@AboutUsActivity, "当前已是最新版本")
            }
        }
        findViewById<RelativeLayout>(R.id.rl_company_certificate).setOnClick {
            startActivity(Intent(this@AboutUsActivity, CertificateActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.rl_connect_us).setOnClick {
            callPhone(AppConfig.connetPhone)
        }
        findViewById<RelativeLayout>(R.id.rl_feed_back).setOnClick { }
    }

    override fun initData() {
        // This label is fixed text and is not read from the installed package.
        findViewById<TextView>(R.id.tv_version_name).text = "V3.0.10"
        // The result is not returned here; it arrives through the cModel.updateData observer in
        // dataObserver.
        cModel.getAppUpdateConfig()
    }

    private fun installApk() {
        // Below O, no per-app permission is needed to install unknown apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!packageManager.canRequestPackageInstalls()) {
                // 987 links this settings screen to the check in onActivityResult.
                startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 987)
            } else {
                AppUtils.installApp(apkFile)
                // The app exits right after passing the APK to the installer.
                AppUtils.exitApp()
            }
        } else {
            AppUtils.installApp(apkFile)
            AppUtils.exitApp()
        }
    }

    override fun dataObserver() {
        quickObserveSuccess(cModel.updateData) {
            updateBean = it
            try {
                if (it != null) {
                    // A code of 3011 shows the new-version marker and sets hasNew. A code of 3010
                    // or lower leaves both unchanged.
                    if (it.app_android_version_code > 3010) {
                        findViewById<TextView>(R.id.tv_new_version).visible()
                        hasNew = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permission is checked again because the user may return from settings without
        // granting it.
        if (requestCode == 987) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                ToastUtil.toast(this@AboutUsActivity, "无法安装应用，用户拒绝授权")
            } else {
                AppUtils.installApp(apkFile)
                AppUtils.exitApp()
            }
        }
    }
}
