/*
 * Receives FragmentManager lifecycle callbacks and forwards each one to a FragmentDelegate for
 * that fragment. A delegate is created only in onFragmentAttached, and only for fragments
 * implementing IFragment, then stored in an LRU cache keyed by class name plus hash code. Every
 * other callback only looks the delegate up, so fragments without IFragment, or whose entry has
 * been evicted, are skipped without error. Attachment therefore has to be seen first for later
 * callbacks to reach a delegate.
 */
package solleto.com.shenzhi.solleto.mvvm.delegate

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.collection.LruCache
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import solleto.com.shenzhi.solleto.mvvm.base.IFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.mvvm.config.Setting

object FragmentLifecycle : FragmentManager.FragmentLifecycleCallbacks() {

    /**
     * Built lazily; sizeOf is not overridden, so Setting.FRAGMENT_CACHE_SIZE counts entries and
     * the least recently used delegate is evicted beyond it.
     */
    private val cache: LruCache<String, FragmentDelegate> by lazy {
        LruCache<String, FragmentDelegate>(Setting.FRAGMENT_CACHE_SIZE)
    }

    /**
     * Returns the cached delegate if one exists, otherwise creates one and stores it under getKey.
     */
    private fun fetchFragmentDelegate(fragment: Fragment, fragmentManager: FragmentManager): FragmentDelegate {
        val fragmentDelegate = fetchFragmentDelegateFromCache(fragment)
        if (fragmentDelegate == null) {
            val delegate = newDelegate(fragmentManager, fragment)
            cache.put(getKey(fragment), delegate)
            return delegate
        }
        return fragmentDelegate
    }

    private fun fetchFragmentDelegateFromCache(fragment: Fragment): FragmentDelegate? {

        return if (fragment !is IFragment) {
            // Only fragments implementing IFragment get a delegate
            null
        } else {
            cache.get(getKey(fragment))
        }
    }

    /**
     * Example: class com.example.HomeFragment with hashCode 12345 gives the key
     * "com.example.HomeFragment12345". Nothing here removes entries; they leave only by eviction.
     */
    private fun getKey(f: Fragment): String =  f.javaClass.name + f.hashCode()

    private fun newDelegate(fragmentManager: FragmentManager,fragment: Fragment): FragmentDelegate{

        // IMvvmFragment is checked first, so a fragment implementing it gets the MVVM delegate
        // instead of the plain one.
        return (if (fragment is IMvvmFragment)
                MvvmFragmentDelegateImpl(fragmentManager,fragment)
            else

                FragmentDelegateImpl(fragmentManager,fragment)
            )

    }

    override fun onFragmentActivityCreated(
        fm: FragmentManager,
        f: Fragment,
        savedInstanceState: Bundle?
    ) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
       fragmentDelegate?.onActivityCreate(savedInstanceState)
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        // Without this check, fetchFragmentDelegate would create and cache a delegate for any
        // fragment, because only the cache lookup filters on IFragment.
        if (f !is IFragment) {
            return
        }
        val fragmentDelegate = fetchFragmentDelegate(f, fm)
        fragmentDelegate.onAttached(context)
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        // The delegate sets the layout id here, before the view is inflated.
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onCreated(savedInstanceState)
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        // The delegate clears its references, but its cache entry remains.
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onDestroyed()
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onDetached()
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onPaused()
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onResumed()
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onSaveInstanceState(outState)
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onStarted()
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onStopped()
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        // Leads to the delegate's initView and initData once the view exists.
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onViewCreated(v,savedInstanceState)
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        val fragmentDelegate = fetchFragmentDelegateFromCache(f)
        fragmentDelegate?.onViewDestroyed()
    }
}
