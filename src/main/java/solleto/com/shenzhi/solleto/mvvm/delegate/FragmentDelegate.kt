package solleto.com.shenzhi.solleto.mvvm.delegate

import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Does the work of a fragment's lifecycle for it; FragmentLifecycle calls one per fragment.
 */
interface FragmentDelegate {
    fun onAttached(context: Context)
    fun onCreated(savedInstanceState: Bundle?)
    fun onActivityCreate(savedInstanceState: Bundle?)
    fun onStarted()
    fun onStopped()
    fun onResumed()
    fun onPaused()
    fun onViewCreated(view: View, savedInstanceState: Bundle?)
    fun onViewDestroyed()
    fun onDestroyed()
    fun onDetached()
    fun onSaveInstanceState(outState: Bundle)
    fun isAdd(): Boolean
}
