package solleto.com.shenzhi.solleto.mvvm.delegate

import android.app.Activity
import android.os.Bundle

/**
 * Does the work of an activity's lifecycle for it; ActivityLifecycle calls one per activity.
 */
interface ActivityDelegate {
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onSaveInstanceState(activity: Activity, outState: Bundle)
    fun onDestroy()
}
