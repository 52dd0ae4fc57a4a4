package solleto.com.shenzhi.solleto.mvvm.gesture

import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Swipe back: a fling to the right, wider than a quarter of the screen and more horizontal than
 * vertical, acts as the back key.
 */
class GestureListener(private val activity: Activity) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val dx = e2.x - start.x
        val dy = e2.y - start.y
        val width = activity.resources.displayMetrics.widthPixels
        if (dx > width / 4 && abs(dx) > abs(dy) && velocityX > abs(velocityY)) {
            activity.onBackPressed()
            return true
        }
        return false
    }
}
