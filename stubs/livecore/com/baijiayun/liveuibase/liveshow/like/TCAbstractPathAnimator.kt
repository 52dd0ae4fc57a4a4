// Stand-in for the live room's floating-heart animator base (com.baijiayun.liveuibase.liveshow.like),
// not served: a heart rises from the bottom right along two joined curves that sway at random.
package com.baijiayun.liveuibase.liveshow.like

import android.graphics.Path
import android.view.View
import android.view.ViewGroup
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

abstract class TCAbstractPathAnimator(protected val mConfig: Config) {
    class Config(
        val heartWidth: Int = 90,
        val heartHeight: Int = 90,
        val animDuration: Long = 3000,
        /** How far a heart rises, in px, for each unit of the path factor. */
        val animLength: Int = 300,
        /** Sideways sway, in px. */
        val xRand: Int = 150
    )

    private val random = Random()

    abstract fun start(child: View, parent: ViewGroup, marginEnd: Int)

    /** Tilt of a heart, -14.3 to 14.3 degrees. */
    fun randomRotation(): Float = random.nextFloat() * 28.6f - 14.3f

    /**
     * The translation path of a heart laid at the top end of the parent [view]: from the parent's
     * bottom upwards; more hearts in flight (counter) make it rise higher.
     */
    fun createPath(counter: AtomicInteger, view: View, factor: Int): Path {
        val startY = (view.height - mConfig.heartHeight).toFloat()
        val rise = counter.get() * 15f + mConfig.animLength * factor + random.nextInt(mConfig.animLength)
        val bend = rise / 4
        val x1 = -random.nextInt(mConfig.xRand).toFloat()
        val x2 = -random.nextInt(mConfig.xRand).toFloat()
        val midY = startY - rise / 2
        val endY = startY - rise
        return Path().apply {
            moveTo(0f, startY)
            cubicTo(0f, startY - bend, x1, midY + bend, x1, midY)
            cubicTo(x1, midY - bend, x2, endY + bend, x2, endY)
        }
    }
}
