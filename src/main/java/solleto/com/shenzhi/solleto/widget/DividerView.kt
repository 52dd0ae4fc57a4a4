/*
 * Draws a single dashed line through the middle of the view, either horizontally or vertically.
 * Dash length, gap, thickness, colour and orientation are read from XML attributes once in init.
 * They are built into one Paint with a DashPathEffect, which later draws reuse unchanged. onDraw
 * only chooses the line's endpoints from the orientation and the current width or height.
 */
package solleto.com.shenzhi.solleto.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import solleto.com.shenzhi.solleto.R

/**
 * XML风格的虚线Divider，（可横行或竖直显示虚线）
 */
class DividerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**--------虚线的宽，间隔，粗细，颜色----------*/
    private var dashLength = 0
    private var dashGap = 0
    private var dashThickness = 0
    private var color = 0

    /**------画笔----------*/
    private val paint: Paint
    private var orientation = ORIENTATION_HORIZONTAL //默认水平方向显示

    /**
     * 1.获取配置好的虚线相关属性
     * 2.创建画笔并且给他注入相关属性(虚线间隔，宽度，颜色)
     */
    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0)
        // The finally block recycles the typed array even if reading an attribute throws.
        try {
            //默认长度5的小砖块，默认间隔5
            dashLength =
                typedArray.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5)
            dashGap = typedArray.getDimensionPixelSize(R.styleable.DividerView_dashGap, 5)

            //虚线的粗细，默认是3
            dashThickness = typedArray.getDimensionPixelSize(
                R.styleable.DividerView_dashThickness,
                3
            )

            //虚线的颜色，默认是黑色的
            color = typedArray.getColor(R.styleable.DividerView_divider_line_color, Color.BLACK)

            //虚线的方向，默认是水平方向
            orientation =
                typedArray.getInt(R.styleable.DividerView_divider_orientation, ORIENTATION_HORIZONTAL)
        } finally {
            typedArray.recycle()
        }
        paint = Paint() //创建画笔
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.STROKE
        // The stroke is centred on the line, so a thickness of 3 spreads 1.5 px to each side.
        paint.strokeWidth = dashThickness.toFloat()
        // Intervals alternate drawn and skipped lengths, starting at phase 0. With the defaults of
        // 5 on and 5 off, a 100 px line shows 10 dashes.
        val dashPathEffect = DashPathEffect(
            floatArrayOf(
                dashLength.toFloat(),
                dashGap.toFloat()
            ), 0f
        )
        paint.pathEffect = dashPathEffect
    }

    /**
     * 1.根据方向设置起点和终点位置
     * 2.画线
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        // Any orientation value other than ORIENTATION_HORIZONTAL takes the vertical branch, not
        // only ORIENTATION_VERTICAL.
        if (orientation == ORIENTATION_HORIZONTAL) {//水平方向绘制虚线
            // The line is centred vertically and spans the full width.
            val y = height * 0.5f
            canvas.drawLine(
                0f,
                y,
                width.toFloat(),
                y,
                paint
            )
        } else {//竖直方向绘制虚线，即自定义竖直方向的分割线
            // The line is centred horizontally and spans the full height.
            val x = width * 0.5f
            canvas.drawLine(
                x,
                0f,
                x,
                height.toFloat(),
                paint
            )
        }
    }

    companion object {
        /**------虚线的方向，水平或者垂直---------*/
        private const val ORIENTATION_HORIZONTAL = 0
        private const val ORIENTATION_VERTICAL = 1
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for id if present; otherwise it falls back to findViewById and
     * caches only non-null results, so a missing id is searched on every call until found.
     * clearViewCache empties the map.
     */
    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (null == view) {
            view = findViewById<View>(id)
            if (null != view) {
                viewCache[id] = view
            }
        }
        return view
    }
}
