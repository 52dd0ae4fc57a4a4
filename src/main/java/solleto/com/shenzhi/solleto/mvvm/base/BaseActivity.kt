/*
 * Base screen for the app's activities: onCreate locks the screen to portrait and styles the
 * status bar from the overridable barColor and isDarkFont, and every touch goes first to an
 * optional gesture detector. The activity is also a CoroutineScope whose context comes from a
 * MainScope. That scope is cancelled in onDestroy, so coroutines launched from the activity stop
 * with it. A lazily built LoadingDialog backs showLoading and hideLoading.
 */
package solleto.com.shenzhi.solleto.mvvm.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.mvvm.gesture.GestureListener
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.widget.LoadingDialog

abstract class BaseActivity : AppCompatActivity(),
    IMvvmActivity, CoroutineScope {
    /**
     * 加载提示框
     */
    private val loadingDialog by lazy {
        LoadingDialog.getInstance(this)
    }
    private var gestureDetector: GestureDetector? = null

    /**
     * This is a getter, so it reads scope when called; by then scope has been set, even though it
     * is declared below.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * MainScope runs coroutines on the main thread; onDestroy cancels it.
     */
    private val scope = MainScope()

    //加载状态栏颜色的
    open var barColor = R.color.color_white_trans
    open var isDarkFont = true

    /**
     * 初始化触摸屏事件
     */
    fun initGestureDector() {
        // Until this is called, gestureDetector stays null and dispatchTouchEvent skips gesture
        // handling.
        gestureDetector = GestureDetector(this, GestureListener(this))
    }

    /**
     * 初始化状态栏。状态栏颜色
     */
    protected fun initStatusBar() {
        // Runs during onCreate, after any subclass overrides of barColor and isDarkFont have been
        // set in its constructor.
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.view_top))
            .statusBarColor(barColor)
            .statusBarDarkFont(isDarkFont)
            .init()
    }
    /**
     * 触摸屏
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // If the detector consumes the event, || short-circuits and super.dispatchTouchEvent is
        // never called, so views don't see that touch. A null event or a missing detector gives
        // false, and the event is dispatched normally.
        return (ev?.let { gestureDetector?.onTouchEvent(it) } ?: false) || super.dispatchTouchEvent(ev)
    }


    //视图------------------------------------------------------------------
    //显示调用提示框
    override fun showLoading() {
        loadingDialog.show()
    }

    //隐藏调用提示框
    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /** The same as quickObserveSuccess(liveData, block), called on the live data. */
    @JvmName("quickObserveSuccessOf")
    fun <R> CommonLiveData<R>.quickObserveSuccess(successBlock: ((R?) -> Unit)) =
        quickObserveSuccess(this, successBlock)

    /**
     * 强制屏幕方向为竖屏
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 强制为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The orientation is requested before super.onCreate.
        super.onCreate(savedInstanceState)
        initStatusBar()
    }

    //退出的时候，进行处理，该关闭的关闭
    override fun onDestroy() {
        super.onDestroy()
        // cancel() here is the CoroutineScope extension, so it cancels scope's job through
        // coroutineContext.
        if(isActive) {
            cancel()
        }
    }

    /**
     * 重写返回
     */
    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        // The nonRoot argument is ignored and true is always passed, so the task moves back even
        // from a non-root activity.
        return super.moveTaskToBack(true)
    }

    override fun onResume() {
        super.onResume()
        MyLog.logI("onResume->"+this::class.java.name)
    }
}
