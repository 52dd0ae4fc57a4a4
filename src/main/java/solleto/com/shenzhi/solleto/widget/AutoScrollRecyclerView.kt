/*
 * Scrolls a horizontal list by itself: a Runnable posted on the view moves it 2 pixels and reposts
 * itself every 40 ms while both flags allow it. start and stop set those flags and add or drop the
 * pending post, and touch handling pauses on a press and resumes on release. The layout manager
 * must be a StaggeredGridLayoutManager with at least two spans.
 */
package solleto.com.shenzhi.solleto.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.lang.ref.WeakReference

class AutoScrollRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    private var finishListener: ScrollFinishListener? = null
    private val TIME_AUTO_POLL: Long = 40
    /**
     * Created once with the view and reused for every post, so removeCallbacks in stop can find
     * it.
     */
    var autoPollTask: Companion.AutoPollTask? = Companion.AutoPollTask(this)
    private var running = false
    private var canRun = false

    interface ScrollFinishListener {
        fun willFinish()
    }

    companion object {
        class AutoPollTask(recycler: AutoScrollRecyclerView) : Runnable {

            /**
             * Weak, so a queued post does not hold the view strongly.
             */
            private var mReference: WeakReference<AutoScrollRecyclerView>? =
                WeakReference<AutoScrollRecyclerView>(recycler)

            override fun run() {
                val recyclerView = mReference?.get()
                if (recyclerView == null || !recyclerView.canRun || !recyclerView.running) {
                    return
                }
                val layoutManager =
                    recyclerView.layoutManager as StaggeredGridLayoutManager

                // Only the first two spans are read; with itemCount 20 the listener fires when
                // either span shows item 17 last, on every tick that stays true.
                val positions = layoutManager.findLastVisibleItemPositions(null)
                val lastPosition = layoutManager.itemCount

                // Notify the listener when one of the spans reaches the third item from the end
                if ((positions[0] == lastPosition - 3 || positions[1] == lastPosition - 3) && recyclerView.finishListener != null) {
                    recyclerView.finishListener!!.willFinish()
                }

                recyclerView.scrollBy(2, 0)
                recyclerView.postDelayed(recyclerView.autoPollTask, recyclerView.TIME_AUTO_POLL)

            }
        }
    }

    fun start() {
        // Drops any queued post first, so a restart leaves only one post pending.
        if (canRun) {
            stop()
        }
        running = true
        canRun = true
        postDelayed(autoPollTask, TIME_AUTO_POLL)
    }

    fun stop() {
        // Leaves running set, so a later ACTION_UP calls start again.
        canRun = false
        removeCallbacks(autoPollTask)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var action = event?.action

        if (action == MotionEvent.ACTION_DOWN) {
            if (canRun) {
                stop()
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (running) {
                start()
            }
        }

        return super.onTouchEvent(event)
    }

    fun setFinishListener(finishListener: ScrollFinishListener) {
        this.finishListener = finishListener
    }
}
