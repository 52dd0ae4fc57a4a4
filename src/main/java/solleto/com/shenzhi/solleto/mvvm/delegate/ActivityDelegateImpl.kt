package solleto.com.shenzhi.solleto.mvvm.delegate

import android.app.Activity
import android.os.Bundle
import solleto.com.shenzhi.solleto.mvvm.base.IActivity

/**
 * For an IActivity: reads its extras, sets up its window, sets its layout and runs initView and
 * initData, in that order.
 */
open class ActivityDelegateImpl(private var activity: Activity?) : ActivityDelegate {

    private var iActivity: IActivity? = activity as? IActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        val host = activity ?: return
        iActivity?.apply {
            initArgs(host.intent?.extras)
            initWidows()
            val layoutId = getLayoutId()
            if (layoutId != 0) {
                host.setContentView(layoutId)
            }
            initView()
            initData()
        }
    }

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onDestroy() {
        activity = null
        iActivity = null
    }
}
