/*
 * Hosts the app's five-tab main screen and routes the user on launch: to city selection, a push
 * target, a deep-link detail page, or the tabs themselves. initData starts the SDKs and requests
 * the update config; dataObserver receives it and shows the update dialog first, whose dismissal
 * leads into showOtherDialog for resume prompts and daily ads. Tab changes go through rg_main's
 * checked listener, which both styles the status bar and moves vp_main, recording the page in
 * lastIndex. Login for the study tab and unknown-source install permission come back through
 * onActivityResult using request codes 123 and 987.
 */
package solleto.com.shenzhi.solleto.content

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.baijiayun.livecore.LiveSDK
import com.blankj.utilcode.util.AppUtils
import com.gyf.immersionbar.ktx.immersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.helper.IntentHelper.putArgs
import kotlinx.android.synthetic.main.activity_main.*
import org.scilab.forge.jlatexmath.core.AjLatexMath
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.book.BookDetailActivity
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.content.classes.ClassesFragment
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamActivity
import solleto.com.shenzhi.solleto.content.found.ArticleDetailActivity
import solleto.com.shenzhi.solleto.content.found.FoundFragment
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.content.home.HomeFragment
import solleto.com.shenzhi.solleto.content.newexam.ExamActivity
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.content.person.UserFragment
import solleto.com.shenzhi.solleto.content.study.StudyFragment
import solleto.com.shenzhi.solleto.dialog.AdvertisementDialog
import solleto.com.shenzhi.solleto.dialog.AppUpdateDialog
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.AppUpdateRsp
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.getTodayStr
import solleto.com.shenzhi.solleto.utils.loadApk
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.vm.StudyViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel
import java.io.File

class MainActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: UserViewModel

    @BindViewModel
    lateinit var studyModel: StudyViewModel

    @BindViewModel
    lateinit var cModel: CommonViewModel
    /**
     * Kept so the download callbacks can report start and progress to the dialog that launched the
     * download.
     */
    private var updateDialog: AppUpdateDialog? = null
    /**
     * Set by the loadApk completion callbacks before installApk runs, and read again in
     * onActivityResult after the install permission screen returns.
     */
    private var apkFile: File? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Lazy so createFragment hands back one shared instance per tab rather than building a new
     * fragment each time.
     */
    private val classesFragment by lazy { ClassesFragment() }
    private val foundFragment by lazy { FoundFragment() }
    private val homeFragment by lazy { HomeFragment() }
    private val studyFragment by lazy { StudyFragment() }
    private val userFragment by lazy { UserFragment() }


    override fun dataObserver() {
        // The event carries a child index of rg_main; checking that button fires the checked
        // listener, which switches the page and status bar just as a tap would.
        LiveEventBus.get<Int>("home_tab_change").observe(this) {

            rg_main.getChildAt(it).let { v ->
                (v as RadioButton).isChecked = true
            }
        }

        cModel.apply {
            quickObserveSuccess(updateData) { appUpdateRsp ->
                if (appUpdateRsp == null) return@quickObserveSuccess
                //检测版本更新，有新版本时先显示更新对话框，关闭后再显示其他对话框
                try {
                    // Only a reported version code above 3010 opens the update dialog; otherwise
                    // the branch below deletes any cached apk for that version and goes straight
                    // to the other dialogs.
                    if (appUpdateRsp.app_android_version_code > 3010) {
                        updateDialog =
                            AppUpdateDialog(
                                this@MainActivity,
                                appUpdateRsp
                            ) {
                                // The apk is saved as "szjy" plus the version name plus ".apk".
                                // Both the first and last callbacks store the file and start
                                // installation, so either outcome leads to installApk.
                                loadApk(this@MainActivity, appUpdateRsp.app_download.apk, "szjy" + appUpdateRsp.app_android_version + ".apk",
                                    { apkFile = it; installApk() },
                                    { updateDialog?.onDownloadStart() },
                                    { updateDialog?.updateProgress(it) },
                                    { apkFile = it; installApk() })
                            }
                        updateDialog?.show()
                        // Resume prompts and ads wait until the update dialog closes, so two
                        // dialogs never open at once.
                        updateDialog?.setOnDismissListener {
                            showOtherDialog(appUpdateRsp)
                        }
                    } else {
                        // Builds the same path under the external cache "apk" folder that the
                        // download uses. If the cache dir is null, the string starts with "null".
                        val file = File(getExternalCacheDir()?.absolutePath + "/apk" + "/szjy" + appUpdateRsp.app_android_version + ".apk")
                        if (file.exists()) {
                            file.delete()
                        }
                        showOtherDialog(appUpdateRsp)
                    }
                } catch (e: Exception) {
                    // Any failure while building or showing dialogs is printed and the remaining
                    // dialogs for this response are skipped.
                    e.printStackTrace()
                }
            }
        }
        quickObserve(vModel.userData()) { }
    }

    override fun initData() {
        // SDKs are set up before the update request so the screens and dialogs that follow can use
        // them.
        BaseApplication.initSdk()
        BaseApplication.initCrash()
        LiveSDK.init(application)
        AjLatexMath.init(this)
        cModel.getAppUpdateConfig()
    }

    override fun initView() {
        // Stored in UserCache so the link survives the possible redirect to city selection below.
        UserCache.netInAppUri = intent.data?.toString()
        // Without a saved city the user is sent to choose one and this activity finishes, skipping
        // the tab setup.
        if (UserCache.lastCity == null) {
            startActivity(Intent(this, ChooseCityActivity::class.java))
            finish()
            return
        }
        if (UserCache.isPushEnter) {
            // The push payload names the target activity by class name; each remaining entry is
            // cast to String and copied as an extra, skipping null keys.
            val activityName: String = UserCache.pushEnterExtra["activity"] as String? ?: ""
            val intent = Intent()
            intent.setClassName(this@MainActivity, activityName)
            for ((key, value) in UserCache.pushEnterExtra) {
                val s = value as String
                key?.also {
                    intent.putExtra(it, s)
                }
            }
            startActivity(intent)
            // Cleared so the same push is not replayed the next time this screen is built.
            UserCache.isPushEnter = false
        } else {
            if (!UserCache.netInAppUri.isNullOrEmpty()) {
                dispatchUri(UserCache.netInAppUri!!)
                // Reset to an empty string so the link is dispatched only once.
                UserCache.netInAppUri = ""
            }
        }
        UserCache.isFirstOpen = false
        // Swiping is off, so only the radio buttons change pages. An offscreen limit of 5 keeps
        // every tab alive.
        vp_main.isUserInputEnabled = false
        vp_main.offscreenPageLimit = 5
        vp_main.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 5
            }

            override fun createFragment(position: Int): Fragment {
                // Page order matches the indices set by the listener: 0 home, 1 classes, 2 study,
                // 3 found, 4 user.
                return when (position) {
                    0 -> homeFragment
                    1 -> classesFragment
                    2 -> studyFragment
                    3 -> foundFragment
                    4 -> userFragment
                    else -> homeFragment
                }

            }

        }

        // Runs for taps, the home_tab_change event, onNewIntent and the restore in
        // onActivityResult. It first sets the status bar for the tab, then switches the page.
        rg_main.setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                R.id.rb_book ->
                    immersionBar {
                        statusBarColor(R.color.color_3c7bfc)
                        statusBarDarkFont(false)
                    }
                R.id.rb_person
                ->
                    immersionBar {
                        statusBarColor(R.color.color_f6f7f9)
                        statusBarDarkFont(true)
                    }
                else -> immersionBar {
                    // barColor comes from the base class and is used for every tab except rb_book
                    // and rb_person.
                    statusBarColor(barColor)
                    statusBarDarkFont(true)
                }
            }
            when (checkedId) {
                R.id.rb_book -> {
                    // The study page needs a login. Without one the pager stays put, and the
                    // result of LoginActivity comes back with request code 123.
                    if (UserCache.isLogin()) {
                        vp_main.setCurrentItem(2, false)
                        lastIndex = 2
                    } else {
                        ToastUtil.showAppToast("请先登录")
                        startActivityForResult(Intent(this, LoginActivity::class.java), 123)
                    }

                }
                R.id.rb_person -> {
                    vp_main.setCurrentItem(4, false)
                    lastIndex = 4
                }
                R.id.rb_circle -> {
                    vp_main.setCurrentItem(3, false)
                    lastIndex = 3
                }
                R.id.rb_classes -> {
                    vp_main.setCurrentItem(1, false)
                    lastIndex = 1
                }
                R.id.rb_home -> {
                    vp_main.setCurrentItem(0, false)
                    lastIndex = 0
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful login opens the study page. A result with no data, such as a cancelled
        // login, re-checks the button at lastIndex so the radio group matches the visible page
        // again.
        if (data != null && requestCode == 123 && resultCode == Activity.RESULT_OK) {
            vp_main.setCurrentItem(2, false)
            lastIndex = 2
        }
        if (data == null)
            rg_main.getChildAt(lastIndex).let {
                (it as RadioButton).isChecked = true
            }
        // Returns from the unknown-sources settings screen opened by installApk. Installation
        // continues only if the permission is now granted.
        if (requestCode == 987) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()) {
                    AppUtils.installApp(apkFile)
                    AppUtils.exitApp()
                } else {
                    ToastUtil.toast(this, "无法安装应用，用户拒绝授权")
                }
            } else {
                AppUtils.installApp(apkFile)
                AppUtils.exitApp()
            }
        }
    }

    /**
     * Index of the page last shown by the listener; it is used to restore the radio selection when
     * login is abandoned.
     */
    private var lastIndex = 0

    private var lastBackTime = 0L
    override fun onBackPressed() {
        val curBackTime = System.currentTimeMillis()
        // Exit needs two presses within 2000 ms. For example, a press at 10000 shows the toast,
        // and a press at 11500 (a gap of 1500) exits. A press at 12500 instead (a gap of 2500)
        // shows the toast again and becomes the new reference.
        if (curBackTime - lastBackTime > 2000L) {
            ToastUtil.toast(this, "再按一次将退出程序")
            lastBackTime = curBackTime
        } else {
            AppUtils.exitApp()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // Lets callers pick a tab by child index through the same checked listener used for taps.
        if (intent.hasExtra("pageIndex")) {
            val pageIndex = intent.getIntExtra("pageIndex", 0)
            rg_main.getChildAt(pageIndex).let {
                (it as RadioButton).isChecked = true
            }
        }
        (intent.data)?.apply {
            // A link that arrives while this activity is already running is routed just like one
            // received at launch.
            dispatchUri(toString())
        }
    }

    /**
     * Opens the article, book or course detail page that a deep link points to.
     */
    private fun dispatchUri(uri: String) {
        try {
            MyLog.logI("uriString->$uri")
            if (!uri.contains("school")) {
                val strs = uri.replace("lkk://abc://https://m.edu-site.example/", "").split("/")
                MyLog.logI("strs->$strs")
                when (strs[0]) {
                    "wzxq" -> {
                        Intent(this, ArticleDetailActivity::class.java).apply {
                            putArgs(
                                "id" to strs[1]
                            )
                            startActivity(this)
                        }
                    }
                    "shop" -> {
                        // Shop links carry the id in segment 3 and the kind in segment 5. For
                        // example, "shop/a/b/77/c/1x" opens book 77, while "…/c/2x" would open
                        // course 77. Other kinds do nothing.
                        if (strs[5].startsWith("1")) {
                            Intent(this, BookDetailActivity::class.java).apply {
                                putArgs(
                                    "bookId" to strs[3]
                                )
                                startActivity(this)
                            }
                        } else if (strs[5].startsWith("2")) {
                            Intent(this, ClassesDetailAty::class.java).apply {
                                putArgs(
                                    "classId" to strs[3]
                                )
                                startActivity(this)
                            }
                        }
                    }
                }
            } else {
                // Links that contain "school" use a second prefix. Book and course ids come from
                // segment 3 and article ids from segment 5.
                val strs = uri.replace("lkk://abc://https://school.edu-site.example/mobile/", "").split("/")
                MyLog.logI("strs->$strs")
                when (strs[0]) {
                    "book" -> {
                        Intent(this, BookDetailActivity::class.java).apply {
                            putArgs(
                                "bookId" to strs[3]
                            )
                            startActivity(this)
                        }
                    }
                    "course" -> {
                        Intent(this, ClassesDetailAty::class.java).apply {
                            putArgs(
                                "classId" to strs[3]
                            )
                            startActivity(this)
                        }
                    }
                    "article" -> {
                        Intent(this, ArticleDetailActivity::class.java).apply {
                            putArgs(
                                "id" to strs[5]
                            )
                            startActivity(this)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A link with too few segments throws on indexing and ends here, so no page opens.
            e.printStackTrace()
        }
    }

    private fun installApk() {
        // From Android 8.0 the app must hold the unknown-sources permission. If it is missing, the
        // settings screen opens and onActivityResult with code 987 finishes the job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0，需先提示用户授权
            if (!packageManager.canRequestPackageInstalls()) {
                startActivityForResult(
                    Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES),
                    987
                )
            } else {
                AppUtils.installApp(apkFile)
                // The app exits right after handing the apk to the installer.
                AppUtils.exitApp()
            }
        } else {
            AppUtils.installApp(apkFile)
            AppUtils.exitApp()
        }
    }

    private fun showOtherDialog(appUpdateRsp: AppUpdateRsp) {
        // The user is refreshed only when logged in. The result arrives through the userData
        // observer in dataObserver.
        if (UserCache.isLogin())
            vModel.refreshUser()
        // Only one prompt is shown per call: an unfinished past paper wins over an unfinished
        // exercise, and ads appear only when neither is pending.
        if (UserCache.hasPaperExam) {
            TipDialog(this).setTipTitle("历年真题").setContent("是否继续上次的做题？").setOnConfirmListener {
                Intent(this, PaperExamActivity::class.java).apply {
                    putArgs(
                        "cate_id" to UserCache.curPaperCate,
                        "paper_id" to UserCache.curPaperId,
                        "type" to 3,
                    )
                    startActivity(this)
                }
            }.apply {
                // The flag is cleared on any dismissal, so declining also drops the resume offer.
                setOnDismissListener { UserCache.hasPaperExam = false }
            }.show()
        } else if (UserCache.hasExercise) {
            TipDialog(this).setTipTitle("专项练习").setContent("是否继续上次的练习？").setOnConfirmListener {
                // examMode 0 resumes in ExamActivity; any other mode uses ExerciseActivity with
                // the same extras.
                if (UserCache.examMode == 0)
                    Intent(this, ExamActivity::class.java).apply {
                        putArgs(
                            "type" to 1,
                            "level" to UserCache.speExamLevel,
                            "exam_id" to UserCache.speExamId,
                        )
                        startActivity(this)
                    }
                else
                    Intent(this, ExerciseActivity::class.java).apply {
                        putArgs(
                            "type" to 1,
                            "level" to UserCache.speExamLevel,
                            "exam_id" to UserCache.speExamId,
                        )
                        startActivity(this)
                    }
            }.apply {
                setOnDismissListener { UserCache.hasExercise = false }
            }.show()
        } else {
            val today = getTodayStr()
            // Seen ad ids are kept per day. When the stored day differs from today, the list is
            // emptied so ads show again.
            if (UserCache.showAdvertiseDay != today) {
                UserCache.showAdvertiseDay = today
                UserCache.showAdvertiseIds = arrayListOf()   //隔天广告重新展示
            }
            if (!appUpdateRsp.popup_banner.isNullOrEmpty()) {
                val showedAds = UserCache.showAdvertiseIds    //已展示过的广告
                // Only unseen banners are shown. For example, with seen ids [3] and banners with
                // ids 3 and 5, only banner 5 appears and the stored list becomes [3,5].
                val popupBanners = appUpdateRsp.popup_banner!!.filter { !showedAds.contains(it.id) } //未展示过的广告
                if (popupBanners.isNotEmpty()) {
                    showedAds.addAll(popupBanners.map { it.id })
                    // Ids are saved before the dialog appears, so a banner counts as seen even if
                    // the user never taps it.
                    UserCache.showAdvertiseIds = showedAds
                    AdvertisementDialog(this, this, popupBanners) {
                        // Banner clicks open a web page for http routes, require login when login
                        // is 1, and otherwise launch the activity named by android_activity.
                        if (it.route.startsWith("http")) {
                            Intent(this, MyWebActivity::class.java).apply {
                                putArgs(
                                    "title" to it.name,
                                    "name" to it.route,
                                )
                                startActivity(this)
                            }
                        } else if (it.login == 1 && !UserCache.isLogin()) {
                            ToastUtil.toast(this, "请先登录")
                            //启动登录login
                            startActivity(Intent(this, LoginActivity::class.java))
                        } else {
                            try {
                                (Class.forName(it.android_activity).getConstructor().newInstance() as Activity).also { activity ->
                                    startActivity(Intent(this, activity::class.java).apply {
                                        it.android_param.run {
                                            val params =
                                                this::class.java.declaredFields.map { field ->
                                                    field.isAccessible = true
                                                    field.name to field.get(this)
                                                }
                                            if (params.isNotEmpty())
                                                putArgs(*params.toTypedArray())
                                        }
                                    })
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }.apply {
                        show()
                    }
                }
            }
        }

    }
}
