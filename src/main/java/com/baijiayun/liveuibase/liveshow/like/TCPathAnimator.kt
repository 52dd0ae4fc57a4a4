/*
 * Adds a heart view at the end edge of a RelativeLayout parent and moves it along a path while it
 * fades, shrinks and keeps a random tilt, then removes it when the animation ends. The first ten
 * start calls each build a path and cache it. Later calls pick one of the cached paths at random.
 * mCounter tracks running animations and is passed into path creation, so the two share that
 * state. FloatAnimation is a separate view Animation that moves a view along a path with a matrix.
 */
package com.baijiayun.liveuibase.liveshow.like

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.RelativeLayout
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

class TCPathAnimator(config: TCAbstractPathAnimator.Config?) : TCAbstractPathAnimator(config!!) {
    companion object {
        private const val TAG = "TCPathAnimator"
        private const val MAX_PATH_COUNTS = 10
    }

    private var mCurrentPathCounts = 0
    /**
     * Filled under keys 1 to MAX_PATH_COUNTS, in call order, by the first ten start calls.
     */
    private var mPathVec: HashMap<Int, Path> = HashMap()
    private val mRandom = Random()
    /**
     * Count of heart animations in progress: raised when a set starts and lowered when it ends.
     */
    private val mCounter = AtomicInteger(0)
    private val mHandler = Handler(Looper.getMainLooper())

    override fun start(child: View, parent: ViewGroup, marginEnd: Int) {
        val params = RelativeLayout.LayoutParams(mConfig.heartWidth, mConfig.heartHeight)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.marginEnd = marginEnd
        parent.addView(child, params)
        // The count keeps rising past the limit, so every later call takes the reuse branch. For
        // example, nextInt() = -23 gives -23 % 10 = -3, abs gives 3, and +1 gives key 4. This
        // keeps the key within 1..10, which are the keys the first ten calls filled.
        val path = if (++mCurrentPathCounts > MAX_PATH_COUNTS) {
            // 路径超过了最大限制，复用已有路径
            mPathVec[abs(mRandom.nextInt() % MAX_PATH_COUNTS) + 1]
        } else {
            createPath(mCounter, parent, 2).also {
                mPathVec[mCurrentPathCounts] = it
            }
        }

        // The path's points feed translationX and translationY together, so the view follows the
        // curve relative to where the layout placed it.
        val whole = ObjectAnimator.ofFloat(child, "translationX", "translationY", path)
        child.rotation = randomRotation()
        val alpha = ObjectAnimator.ofFloat(child, "alpha", 1f, 0.6f, 0.2f, 0f)
        val scaleX = ObjectAnimator.ofFloat(child, "scaleX", 1f, 0.8f, 0.6f, 0.4f)
        val scaleY = ObjectAnimator.ofFloat(child, "scaleY", 1f, 0.8f, 0.6f, 0.4f)
        scaleX.interpolator = DecelerateInterpolator()
        scaleY.interpolator = DecelerateInterpolator()
        val set = AnimatorSet()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                mCounter.incrementAndGet()
            }

            override fun onAnimationEnd(animation: Animator) {
                // Posted to the main looper so the view is removed after the current end callback
                // returns, not during it.
                mHandler.post {
                    parent.removeView(child)
                }
                mCounter.decrementAndGet()
            }
        })
        set.playTogether(whole, alpha, scaleX, scaleY)
        set.duration = mConfig.animDuration
        set.interpolator = LinearInterpolator()
        set.start()
    }

    /**
     * Drives position from the path through the transformation matrix, not through translation
     * properties. It sets rotation, scale and alpha on each frame from the progress factor.
     */
    class FloatAnimation(
        path: Path?,
        rotation: Float,
        parent: View?,
        child: View?
    ) :
        Animation() {
        private val mPm: PathMeasure = PathMeasure(path, false)
        private val mDistance = mPm.length
        private val mView: View? = child
        private val mRotation: Float = rotation

        init {
            // Requires a non-null parent. The parent is switched to a hardware layer for the whole
            // lifetime of this animation.
            parent!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        override fun applyTransformation(factor: Float, transformation: Transformation) {
            val matrix = transformation.matrix
            //根据path获取矩阵
            mPm.getMatrix(mDistance * factor, matrix, PathMeasure.POSITION_MATRIX_FLAG)
            mView!!.rotation = mRotation
            // Cubic shrink that stays near full size early on. At factor 0.5 the scale is 1 −
            // 0.6·0.125 = 0.925, and at factor 1 it is 0.4.
            val scale = 1.0f - 0.6f * factor * factor * factor
            Log.d(TAG, "${scale}***${mRotation * factor}***$factor")
            mView.scaleX = scale
            mView.scaleY = scale
            transformation.alpha = 1.0f - factor
        }

    }
}
