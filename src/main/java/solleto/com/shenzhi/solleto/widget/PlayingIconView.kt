/*
 * Inflates a layout into this LinearLayout and animates the heights of the child views with ids
 * v1, v2 and v3 between 8dp and 16dp. Two endless, reversing animators run in opposite directions.
 * One sets v1 and v3, rising from 8dp, and the other sets v2, falling from 16dp. Both use the same
 * 1000 ms duration and are started together by startJumping, so while v1 and v3 grow, v2 shrinks
 * by the same amount. stopJumping cancels both.
 */
package solleto.com.shenzhi.solleto.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import solleto.com.shenzhi.solleto.R

class PlayingIconView constructor(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {

    /**
     * Created once in init, so it is non-null after construction; its values rise from 8dp to 16dp
     * in pixels.
     */
    private var growAnimator: ValueAnimator? = null
    private var shrinkAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_playing_icon, this)
        // dp2px converts with the display density, so at density 2.0 the first animator runs from
        // 16 px to 32 px and the second from 32 px to 16 px.
        growAnimator = ValueAnimator.ofInt(SizeUtils.dp2px(8f), SizeUtils.dp2px(16f))
        shrinkAnimator = ValueAnimator.ofInt(SizeUtils.dp2px(16f), SizeUtils.dp2px(8f))
        growAnimator?.apply {
            // INFINITE with REVERSE plays each pass forward and then backward, so one full
            // up-and-down cycle takes 2000 ms.
            this.repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
            this.duration = 1000
            this.addUpdateListener {
                updateBarsHeight(it)
            }
        }
        shrinkAnimator?.apply {
            this.repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
            this.duration = 1000
            this.addUpdateListener {
                updateSecondBarHeight(it)
            }
        }
    }

    /**
     * Takes the current animated pixel value and writes it as the height of both v1 and v3, so
     * those two always match.
     */
    private fun updateBarsHeight(animator: ValueAnimator) {
        (animator.animatedValue as Int).run {
            val v1LayoutParams: ViewGroup.LayoutParams =
                this@PlayingIconView.findViewById<View>(R.id.v1).layoutParams
            val v3LayoutParams: ViewGroup.LayoutParams =
                this@PlayingIconView.findViewById<View>(R.id.v3).layoutParams
            v1LayoutParams.height = this
            v3LayoutParams.height = this
            // Assigning layoutParams back asks the view for a new layout; changing the height
            // field alone would not resize the view on screen.
            this@PlayingIconView.findViewById<View>(R.id.v1).layoutParams = v1LayoutParams
            this@PlayingIconView.findViewById<View>(R.id.v3).layoutParams = v3LayoutParams
        }
    }

    private fun updateSecondBarHeight(animator: ValueAnimator) {
        (animator.animatedValue as Int).run {
            val v2LayoutParams: ViewGroup.LayoutParams =
                this@PlayingIconView.findViewById<View>(R.id.v2).layoutParams
            v2LayoutParams.height = this
            this@PlayingIconView.findViewById<View>(R.id.v2).layoutParams = v2LayoutParams
        }
    }


    /**
     * Starting both animators in the same call keeps them in opposite phase: v2 is at 16dp when v1
     * and v3 are at 8dp.
     */
    fun startJumping() {
        growAnimator?.start()
        shrinkAnimator?.start()
    }

    /**
     * cancel stops the views at the height set by the last frame; it does not reset them to 8dp.
     */
    fun stopJumping() {
        growAnimator?.cancel()
        shrinkAnimator?.cancel()
    }

}
