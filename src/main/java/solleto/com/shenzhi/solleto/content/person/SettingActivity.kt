/*
 * Drives the account settings screen, with views filled only from UserCache. On start it either
 * requests fresh user info (when logged in) or fills the views from the cache at once. Click
 * handlers open other screens or send view-model requests. Observers registered in dataObserver
 * handle the results: they hide the loading indicator, update UserCache and redraw through
 * refreshUI. Changing the avatar is a chain: storage permission check, gallery pick in selectImg,
 * upload through comModel, then vModel.editHead with the value the upload returns.
 */
package solleto.com.shenzhi.solleto.content.person

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.PermissionUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.umeng.message.PushAgent
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil.showToast
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.MyWebActivity
import solleto.com.shenzhi.solleto.content.address.AddressListActivity
import solleto.com.shenzhi.solleto.dialog.InputDialog
import solleto.com.shenzhi.solleto.dialog.PermissionDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.CacheUtils
import solleto.com.shenzhi.solleto.utils.PictureConfigHolder
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.vm.LoginViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel

class SettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_setting

    @BindViewModel
    lateinit var vModel: UserViewModel

    @BindViewModel
    lateinit var loginModel: LoginViewModel

    @BindViewModel
    lateinit var comModel: CommonViewModel

    /**
     * Each showLoading call made elsewhere is paired with a hideLoading in one of these success
     * handlers. The upload handler hides nothing and leaves the indicator up until the editHead
     * result arrives.
     */
    override fun dataObserver() {
        // Posting "wechat_bind_change" from any screen triggers a refetch so the WeChat nickname
        // row updates. The loading shown here is hidden by the userInfoData observer below.
        LiveEventBus.get<String>("wechat_bind_change").observe(this) {
            vModel.requestUserInfo()
            showLoading()
        }

        quickObserveSuccess(vModel.userInfoData) {
            hideLoading()
            // The cache must be updated before refreshUI, because refreshUI reads only UserCache
            // and never the response itself.
            UserCache.updateUserInfo(it)
            refreshUI()
        }

        quickObserveSuccess(comModel.uploadData) {
            // The upload result goes straight into editHead. A null result is sent as an empty
            // string instead of skipping the call.
            vModel.editHead(it ?: "")
        }

        quickObserveSuccess(vModel.editHeadData) {
            hideLoading()
            // Avatar and nickname edits end with the same success toast.
            showToast("修改成功，请等待审核")
        }

        quickObserveSuccess(vModel.editNickData) {
            hideLoading()
            showToast("修改成功，请等待审核")
        }

        quickObserveSuccess(loginModel.logoutData) {
            hideLoading()
            // The cache is cleared before refreshUI so the logout button is hidden. The
            // "login_state_changed" broadcast with "logout" goes out before this screen finishes.
            UserCache.clearUserInfo()
            refreshUI()
            LiveEventBus.get<String>("login_state_changed").post("logout")
            showToast("退出登录成功")
            finish()
        }
    }

    /**
     * Every value comes from UserCache, so after logout the rows show whatever clearUserInfo
     * leaves behind. The logout button is visible only while logged in.
     */
    private fun refreshUI() {
        findViewById<TextView>(R.id.tv_logout).visibility = if (UserCache.isLogin()) View.VISIBLE else
            View.GONE

        findViewById<ImageView>(R.id.iv_user_head).load(UserCache.getHeadImg(), 50, R.mipmap.img_default_photo)

        findViewById<TextView>(R.id.tv_nick).text = UserCache.getNickName()
        findViewById<TextView>(R.id.tv_phone).text = UserCache.getUserPhone()
        findViewById<TextView>(R.id.tv_invite_code).text = UserCache.getShareCode()
        findViewById<TextView>(R.id.tv_wx_nick).text = UserCache.getWxNick()
    }

    override fun initData() {
        // When logged in, the views wait for the fetch result and are filled by the userInfoData
        // observer. Otherwise they are filled immediately from the cache.
        if (UserCache.isLogin()) vModel.requestUserInfo() else refreshUI()

        findViewById<ImageView>(R.id.iv_user_head).setOnClick {
            if (!UserCache.isLogin()) {
                showToast("请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            // There are three paths. If both storage permissions are already granted, the gallery
            // opens directly. If the cached brand name lowercases to "huawei" or "honor", a
            // PermissionDialog is shown first. On any other device the storage group is requested
            // directly. A denial on either request path only shows a toast pointing to system
            // settings.
            if (PermissionUtils.isGranted(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                selectImg()
            } else if (
                UserCache.brandName.toLowerCase() == "huawei" ||
                UserCache.brandName.toLowerCase() == "honor"
            ) {
                // On these brands the system request starts only from the dialog's agree callback.
                PermissionDialog(this).setOnAgreeListener {
                    PermissionUtils.permission(
                        Manifest.permission_group.STORAGE
                    ).callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: MutableList<String>) {
                            selectImg()
                        }

                        override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                        ) {
                            showToast("请前往系统设置中打开相册权限")
                        }
                    }).request()
                }.show()
            } else {
                // The callbacks here are the same as in the branch above, but there is no
                // explanatory dialog first.
                PermissionUtils.permission(
                    Manifest.permission_group.STORAGE
                ).callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        selectImg()
                    }

                    override fun onDenied(
                        permissionsDeniedForever: MutableList<String>,
                        permissionsDenied: MutableList<String>
                    ) {
                        showToast("请前往系统设置中打开相册权限")
                    }
                }).request()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_edit_nick).setOnClick {
            if (!UserCache.isLogin()) {
                showToast("请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            // The entered text goes to editNick as given; loading stays up until the editNickData
            // observer fires.
            InputDialog(this)
                .setTitleText("修改昵称")
                .setOnInputListener {
                    vModel.editNick(it)
                    showLoading()
                }
                .show()
        }

        findViewById<RelativeLayout>(R.id.rl_edit_pwd).setOnClick {
            if (!UserCache.isLogin()) {
                showToast("请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            val intent = Intent(this, ResetPwdActivity::class.java)
            // Password reset is reused for modification by passing the extra "isModify" as true.
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("isModify" to true))
            startActivity(intent)

        }

        findViewById<RelativeLayout>(R.id.rl_go_address).setOnClick {
            if (!UserCache.isLogin()) {
                showToast("请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            startActivity(Intent(this, AddressListActivity::class.java))

        }

        findViewById<TextView>(R.id.tv_invite_code).setOnClick {
            // An empty label, for example when no share code is cached, does nothing, so an empty
            // clip is never written.
            if (findViewById<TextView>(R.id.tv_invite_code).text.isNullOrEmpty()) {
                return@setOnClick
            }
            val systemService =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is the label's current text, which is what refreshUI last wrote.
            val clip = ClipData.newPlainText(
                "label",
                findViewById<TextView>(R.id.tv_invite_code).text
            )
            systemService.setPrimaryClip(clip)
            showToast("推荐码已复制~")

        }


        // Each toggle passes the new checked state straight to PushAgent.setPullUpEnable.
        findViewById<Switch>(R.id.switch_push).setOnCheckedChangeListener { buttonView, isChecked ->
            PushAgent.getInstance(this).setPullUpEnable(isChecked)
        }

        findViewById<RelativeLayout>(R.id.rl_bind_wx).setOnClick {
            if (!UserCache.isLogin()) {
                showToast("请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            startActivity(Intent(this, BindOrUnbindWxAty::class.java))

        }

        findViewById<RelativeLayout>(R.id.rl_user_agreement).setOnClick {
            // Both agreement rows open MyWebActivity and differ only in the "name" extra: "user"
            // here, "personal" below.
            val intent = Intent(this, MyWebActivity::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("name" to "user"))
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_personal_agreement).setOnClick {
            val intent = Intent(this, MyWebActivity::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("name" to "personal"))
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_about_us).setOnClick {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        // Account clearing, like the agreement and about rows, opens without a login check.
        findViewById<RelativeLayout>(R.id.rl_clear_account).setOnClick {
            startActivity(Intent(this, ClearAccountStep1Activity::class.java))
        }

        findViewById<TextView>(R.id.tv_logout).setOnClick {
            // There is no login check here; refreshUI hides this button when not logged in. The
            // logoutData observer finishes the screen.
            loginModel.logout()
            showLoading()
        }

        // 显示缓存大小
        findViewById<TextView>(R.id.tv_cache_size).text =
            CacheUtils.getTotalCacheSize(this)

        // 清除缓存
        findViewById<RelativeLayout>(R.id.rl_clear_cache).setOnClick {
            // The size label and toast are not updated right away. They run 500 ms later on the
            // label's handler, where the size is read again.
            CacheUtils.clearAllCache(this)
            findViewById<TextView>(R.id.tv_cache_size).postDelayed({
                showToast("清理完成")
                findViewById<TextView>(R.id.tv_cache_size).text =
                    CacheUtils.getTotalCacheSize(this)
            }, 500)


        }

    }

    /**
     * Opens the gallery for images only, with the camera entry hidden and at most one selection.
     * Its result feeds the upload chain watched in dataObserver.
     */
    private fun selectImg() {
        // 进入相册
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(PictureConfigHolder.createImageEngine())
            .isDisplayCamera(false)
            .setMaxSelectNum(1)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                @SuppressLint("NotifyDataSetChanged")
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // A null or empty result does nothing. Otherwise the first item's realPath is
                    // uploaded together with the current cached head image value.
                    if (!result.isNullOrEmpty()) {
                        comModel.upLoadFile(
                            result[0]!!.realPath, UserCache.getHeadImg()
                        )
                        showLoading()
                    }
                }

                // Cancelling needs no cleanup, since showLoading is called only after a pick.
                override fun onCancel() {
                }
            })

    }
}
