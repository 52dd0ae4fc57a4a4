/*
 * Runs the setup an IFragment needs at fixed points in its lifecycle. onCreated sets the
 * fragment's content layout to IFragment.getLayoutId before the view is built, onViewCreated then
 * calls initView followed by initData, and onDestroyed drops all held references. The remaining
 * hooks are empty and the class is open.
 */
package solleto.com.shenzhi.solleto.mvvm.delegate

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import solleto.com.shenzhi.solleto.mvvm.base.IFragment

open class FragmentDelegateImpl(private var fragmentManager: FragmentManager?,private var fragment: Fragment?): FragmentDelegate {

    /**
     * The cast requires the fragment to implement IFragment; FragmentLifecycle only builds
     * delegates for such fragments.
     */
    private var iFragment: IFragment? = fragment as IFragment

    override fun onAttached(context: Context) {

    }

    /**
     * Clears every reference so a delegate still held in the cache no longer keeps the fragment or
     * its manager reachable.
     */
    override fun onDestroyed() {
        this.fragmentManager = null
        this.fragment = null
        this.iFragment = null
    }

    override fun isAdd(): Boolean {
       // Also false once onDestroyed has cleared the reference.
       return fragment?.isAdded?:false
    }

    override fun onDetached() {

    }

    override fun onActivityCreate(savedInstanceState: Bundle?) {

    }

    override fun onStarted() {

    }

    override fun onStopped() {

    }

    override fun onResumed() {

    }

    override fun onPaused() {

    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

       // initView always runs before initData, and only after the view exists.
       iFragment?.apply {
           initView()
           initData()
       }

    }

    override fun onViewDestroyed() {

    }

    override fun onCreated(savedInstanceState: Bundle?) {

       try {
           // Set Fragment's private mContentLayoutId to the layout id supplied by IFragment
           fragment?.apply {
               // Climbs from the direct superclass to androidx Fragment itself, because
               // getDeclaredField only sees fields declared on that exact class.
               var aClass: Class<*>? = javaClass.superclass
               while (aClass?.getName() != Fragment::class.java.name) {
                   aClass = aClass?.superclass
               }
               val declaredField = aClass!!.getDeclaredField("mContentLayoutId")
               declaredField.isAccessible = true
               // This runs during creation, before the view is inflated, so the layout id is
               // already in place when the view is built.
               declaredField.set(fragment, iFragment?.getLayoutId())
           }
       }catch (e: Throwable){
            throw e
       }

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }
}
