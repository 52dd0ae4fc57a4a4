package solleto.com.shenzhi.solleto

import android.app.Application
import android.content.Context
import com.example.weblibrary.api.WebChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.telnovel.ktwing.WingInstaller
import solleto.com.shenzhi.solleto.common.Service53Config
import solleto.com.shenzhi.solleto.common.UMengConfig
import solleto.com.shenzhi.solleto.mvvm.delegate.ActivityLifecycle
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.utils.MyLog

/**
 * The application: runs every screen through the mvvm delegates and keeps what screens share.
 */
class BaseApplication : Application() {

    /** The application itself, for code that only holds [instance]. */
    val application: Application? get() = this

    private var wxApi: IWXAPI? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ActivityLifecycle)
        WingInstaller.initialize(this)
    }

    /** The WeChat API, registered with the app id on first use. */
    fun getWxApi(): IWXAPI? = wxApi ?: WXAPIFactory.createWXAPI(this, UMengConfig.WECHATID, true)
        .also {
            it.registerApp(UMengConfig.WECHATID)
            wxApi = it
        }

    /** The questions of the wrong-question list, handed from the list to the exam screen. */
    class SelectExam {
        private var examList: List<ExamingRsp.Exam>? = null

        fun setExamList(list: List<ExamingRsp.Exam>?) {
            examList = list
        }

        fun getExamList(): List<ExamingRsp.Exam>? = examList
    }

    companion object {
        lateinit var instance: BaseApplication
            private set

        val selectExamRsp = SelectExam()

        /** The same object under the name some callers use. */
        val wxHolder get() = this

        fun getApplication(): Application? = instance

        fun getContext(): Context? = instance.applicationContext

        fun getExamList(): List<ExamingRsp.Exam>? = selectExamRsp.getExamList()

        fun getWxApi(): IWXAPI? = instance.getWxApi()

        fun wxApi(): IWXAPI? = getWxApi()

        fun api(): IWXAPI? = getWxApi()

        /** The SDKs that may start only after the user agreed to the privacy terms. */
        fun initSdk() {
            getWxApi()
            WebChat.getInstance().init(Service53Config.APPID, Service53Config.ARG, false, instance, null)
        }

        /** Logs any crash before the system handles it. */
        fun initCrash() {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                MyLog.logE("crash in ${thread.name}: ${android.util.Log.getStackTraceString(e)}")
                previous?.uncaughtException(thread, e)
            }
        }
    }
}
