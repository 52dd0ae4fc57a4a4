package solleto.com.shenzhi.solleto.mvvm.common

import android.app.Activity

/**
 * The stack of live activities, oldest first.
 */
object ActivityControl {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }
}
