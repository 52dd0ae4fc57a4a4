/*
 * Freehand drawing surface. Each gesture builds a smoothed Path, and finished strokes are drawn
 * onto a screen-sized cache bitmap and kept in paths. onDraw shows that bitmap plus the stroke in
 * progress. revocation removes the last stroke and rebuilds the bitmap from the remaining paths.
 * recover restores strokes one at a time from savedPaths, a copy of paths taken after every touch
 * event, so undone strokes remain in it only until the next touch.
 */
package solleto.com.shenzhi.solleto.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.MyLog

class EditNoteView(context: Context, attr: AttributeSet): View(context, attr) {
    private lateinit var mPaint: Paint
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var currentPath: Path? = null
    /**
     * Copy of paths refreshed at the end of onTouchEvent; revocation does not touch it, so it
     * still holds the strokes that were undone.
     */
    private val savedPaths = mutableListOf<Path>()
    private val paths = mutableListOf<Path>()
    private var cacheCanvas: Canvas?=null
    private var cacheBitmap: Bitmap? =null
    private var lineColor = 0
    private var lineWidth = 0f

    /**
     * Set by revocation and cleared by recover once paths has grown back to the size of
     * savedPaths.
     */
    private var canRecover =false

    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.editNoteView)
        lineColor =array.getColor(R.styleable.editNoteView_line_color, ContextCompat.getColor(context, R.color.color_ff4e4e))
        lineWidth = array.getDimension(R.styleable.editNoteView_line_width, SizeUtils.dp2px(1.5f).toFloat())
        array.recycle()

        cacheCanvas =Canvas()
        createCacheBitmap()
        mPaint = Paint().apply {
            color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }
    }

    // Screen-sized bitmap that holds the finished strokes
    private fun createCacheBitmap(){
        // A new bitmap starts blank, so callers that then replay paths onto it erase any stroke no
        // longer in the list.
        cacheBitmap = Bitmap.createBitmap(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), Bitmap.Config.ARGB_8888)
        cacheCanvas?.setBitmap(cacheBitmap)
    }

    fun clearPath(){
        if (paths.isNotEmpty()){
            paths.clear()
            createCacheBitmap()
            MyLog.logI("${paths.size}")
            invalidate()
        }
    }

    fun recover(){
        if (canRecover) {
            val size = paths.size
            // Only the entry at index paths.size is re-added, so each call restores one stroke.
            // Example: with 3 saved and 2 present, savedPaths[2] is appended, the sizes match and
            // canRecover turns false.
            savedPaths.forEachIndexed { index, path ->
                if (index == size) {
                    paths.add(path)
                }
            }
            createCacheBitmap()
            paths.forEach { cacheCanvas?.drawPath(it, mPaint) }
            MyLog.logI("${paths.size}")
            invalidate()
            if (paths.size==savedPaths.size){
                canRecover=false
            }
        }
    }

    fun revocation(){
        if (paths.size>0){
            canRecover = true
            // A fresh bitmap is needed here because strokes already drawn on the old one cannot be
            // removed individually.
            createCacheBitmap()
            paths.removeAt(paths.size-1)
            paths.forEach { cacheCanvas?.drawPath(it, mPaint)  }
            MyLog.logI("${paths.size}")
            invalidate()
        }
    }

    fun getPathSize():Int = paths.size

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawBitmap(cacheBitmap!!, 0f, 0f, null)
        if (currentPath != null) {
            canvas?.drawPath(currentPath!!, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentPath = Path()
                lastX = x
                lastY = y
                currentPath!!.moveTo(x, y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(x - lastX)
                val dy = Math.abs(y - lastY)
                // Moves of 5 px or less on both axes are ignored. Example: last point (0,0) and
                // touch (10,4) give dx 10 > 5, so the curve runs to the midpoint (5,2) with (0,0)
                // as its control point, which smooths the line.
                if (dx > 5 || dy > 5) {
                    currentPath?.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                    lastX = x
                    lastY = y
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                currentPath?.let {
                    cacheCanvas?.drawPath(it, mPaint)
                    paths.add(it)
                }
                currentPath = null
                invalidate()
            }
        }
        savedPaths.clear()
        savedPaths.addAll(paths)
        // Returning true keeps this view receiving the MOVE and UP events that follow DOWN.
        return  true
    }
}
