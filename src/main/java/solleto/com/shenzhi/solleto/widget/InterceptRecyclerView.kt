package solleto.com.shenzhi.solleto.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal list inside a vertical page (the home subject strip): with [setNeedIntercept]
 * true it keeps its touches from the parents while it is touched, so a sideways drag scrolls it.
 */
class InterceptRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private var needIntercept = false

    fun setNeedIntercept(need: Boolean) {
        needIntercept = need
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (needIntercept) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
