/*
 * Registered as application-wide activity callbacks, this tracks every activity in
 * ActivityControl. For IActivity activities it creates a delegate on creation, using the MVVM
 * variant for IMvvmActivity, and stores it in a lazily built LRU cache. Later lifecycle events
 * look the delegate up by the same key and forward to it. Events for activities without a cached
 * delegate are silently skipped. FragmentActivity instances also get fragment lifecycle callbacks.
 */
package solleto.com.shenzhi.solleto.mvvm.delegate

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.collection.LruCache
import androidx.fragment.app.FragmentActivity
import solleto.com.shenzhi.solleto.mvvm.base.IActivity
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmActivity
import solleto.com.shenzhi.solleto.mvvm.common.ActivityControl
import solleto.com.shenzhi.solleto.mvvm.config.Setting

object ActivityLifecycle : Application.ActivityLifecycleCallbacks {


    /**
     * Holds at most Setting.ACTIVITY_CACHE_SIZE delegates. Past that, the least recently used one
     * is evicted, and its activity's later events find no delegate.
     */
    private val cacheLazy = lazy { LruCache<String, ActivityDelegate>(Setting.ACTIVITY_CACHE_SIZE) }

    private val cache by cacheLazy

    private fun fetchActivityDelegate(activity: Activity?): ActivityDelegate? {
        // Non-IActivity activities never get a delegate, so every forwarding callback becomes a
        // no-op for them.
        if (activity !is IActivity) {
            return null
        }

        return cache[getKey(activity)]
    }

    private fun getKey(activity: Activity): String {
        // The hash code is appended so two live instances of the same activity class get distinct
        // keys.
        return activity.javaClass.name + activity.hashCode()
    }

    private fun newDelegate(activity: Activity): ActivityDelegate {
        return if (activity is IMvvmActivity) {
            MvvmActivityDelegateImpl(activity)
        } else {
            ActivityDelegateImpl(activity)
        }
    }

    private fun registerFragmentCallback(activity: Activity?) {

        if (activity !is FragmentActivity) {
            return
        }

        // Passing true makes FragmentLifecycle receive callbacks for nested child fragments too.
        activity.supportFragmentManager
            .registerFragmentLifecycleCallbacks(FragmentLifecycle, true)
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Runs for every activity, not only IActivity ones.
        ActivityControl.addActivity(activity)
        if (activity is IActivity) {
            //判断ActivityDelegate是否已经存在与缓存中
            // 从缓存中获取
            val delegate = fetchActivityDelegate(activity) ?: newDelegate(activity).also {
                //失败之后创建新的ActivityDelegate并添加到缓存中
                cache.put(getKey(activity), it)
            }
            //让ActivityDelegate来执行Activity生命周期方法
            delegate.onCreate(savedInstanceState)

            // Registration happens once per creation, only for IActivity activities.
            registerFragmentCallback(activity)
        }
    }


    override fun onActivityDestroyed(activity: Activity) {
        ActivityControl.removeActivity(activity)
        // Removal from ActivityControl happens for every activity. The cached delegate only
        // receives onDestroy and is not removed from the cache here.
        fetchActivityDelegate(activity)?.onDestroy()
    }

    override fun onActivityPaused(activity: Activity) {
        fetchActivityDelegate(activity)?.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        fetchActivityDelegate(activity)?.onResume()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        fetchActivityDelegate(activity)?.onSaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        fetchActivityDelegate(activity)?.onStart()
    }

    override fun onActivityStopped(activity: Activity) {
        fetchActivityDelegate(activity)?.onStop()
    }


}
