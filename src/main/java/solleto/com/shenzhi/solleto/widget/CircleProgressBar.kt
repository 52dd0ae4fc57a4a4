/*
 * Draws a circular progress ring: a full background circle in one colour and, over it, an arc in a
 * second colour whose sweep is the share of current to max progress, starting at the top. Sizes,
 * colours, max and initial progress come from XML attributes read once in init. onMeasure makes
 * the view square. onDraw builds the bounding rectangle from the width and draws the background,
 * then the progress. setProgress updates currentProgress and currentAngle together and
 * invalidates. When setAnimator sets isAnimation, a ValueAnimator drives currentAngle and
 * drawProgress stops recomputing it from progress.
 */
package solleto.com.shenzhi.solleto.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import solleto.com.shenzhi.solleto.R

class CircleProgressBar(context: Context, attr: AttributeSet) : View(context, attr) {
    private var startAngle: Float = -90f//起始角度
    /**
     * Used as the background sweep; a sweep of 360 or more makes drawArc draw the whole oval, so
     * the background is a closed ring.
     */
    private var endAngle: Float = 360 * 10f//结束角度
    private var currentAngle: Float = 0f//当前角度
    private var duration: Long = 1000L//动画时长
    private var isAnimation: Boolean = false//是否启动动画
    private var radius: Int = 0//半径
    private var strokeWidth: Int = 0 //画笔宽度
    private var progressBgColor: Int = 0//进度条背景颜色
    private var progressColor: Int = 0//进度条颜色
    private var maxProgress: Float = 0f//最大进度
    private var currentProgress: Float = 0f//当前进度

    private var paint: Paint? = null

    init {
        // Attributes missing from XML fall back to the defaults below; the dimension defaults are
        // raw pixels, not dp.
        val mTypeArray = context.obtainStyledAttributes(attr, R.styleable.CircleProgressBar)
        radius =
            mTypeArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_radius, 80)
        strokeWidth =
            mTypeArray.getDimensionPixelSize(R.styleable.CircleProgressBar_cpb_stroke_width, 7)
        progressBgColor =
            mTypeArray.getColor(
                R.styleable.CircleProgressBar_cpb_bg_color,
                ContextCompat.getColor(context, R.color.color_f5f5f5)
            )
        progressColor =
            mTypeArray.getColor(
                R.styleable.CircleProgressBar_cpb_progress_color,
                ContextCompat.getColor(context, R.color.color_3c7bfc)
            )
        maxProgress =
            mTypeArray.getInt(R.styleable.CircleProgressBar_cpb_max, 100).toFloat()
        currentProgress =
            mTypeArray.getInt(R.styleable.CircleProgressBar_cpb_progress, 0).toFloat()
        mTypeArray.recycle()
    }

    /**
     * 绘制带颜色的进度的圆弧
     */
    private fun drawProgress(canvas: Canvas?, mRectF: RectF) {
        paint = Paint().also {
            it.style = Paint.Style.STROKE
            it.strokeWidth = strokeWidth.toFloat()
            it.color = progressColor
            it.isAntiAlias = true
            it.strokeCap = Paint.Cap.ROUND
        }
        // Example: progress 25 of max 100 gives 90 degrees, an arc from the top (-90) clockwise to
        // the right side.
        if (!isAnimation) {
            //如果没有启用动画，currentAngle的值会等于实时进度值
            currentAngle = 360 * (currentProgress / maxProgress)
        }
        canvas?.drawArc(mRectF, startAngle, currentAngle, false, paint!!)
    }

    /**
     * 绘制进度条的圆弧
     */
    private fun drawProgressbarBg(canvas: Canvas?, mRectF: RectF) {
        paint = Paint().also {
            it.style = Paint.Style.STROKE
            it.strokeWidth = strokeWidth.toFloat()
            it.isAntiAlias = true
            it.color = progressBgColor
            it.strokeCap = Paint.Cap.ROUND
        }
        canvas?.drawArc(mRectF, startAngle, endAngle, false, paint!!)
    }

    /**
     * 设置动画
     */
    private fun setAnimator(start: Float, target: Float) {
        // Set before starting so drawProgress keeps the animated angle instead of overwriting it
        // from currentProgress.
        isAnimation = true
        val animator = ValueAnimator.ofFloat(start, target)
        animator.duration = duration
        animator.setTarget(currentAngle)
        // Each animation frame stores the interpolated angle and requests a redraw, so onDraw
        // draws that value.
        animator.addUpdateListener { valueAnimator ->
            currentAngle = valueAnimator.animatedValue as Float
            invalidate()
        }
        animator.start()
    }


    override fun onDraw(canvas: Canvas?) {
        paint = Paint()
        val centerX: Int = width / 2
        // Inset by the stroke width on every side so the centred stroke and its round caps stay
        // inside the view. Only the width is used, relying on onMeasure to make the view square.
        // Example: width 160 and stroke 7 give a square from 7 to 153.
        val mRectF = RectF().also {
            it.left = strokeWidth.toFloat()
            it.top = strokeWidth.toFloat()
            it.right = (centerX * 2 - strokeWidth).toFloat()
            it.bottom = (centerX * 2 - strokeWidth).toFloat()
        }
        //绘制进度条
        drawProgressbarBg(canvas, mRectF)
        //绘制进度
        drawProgress(canvas, mRectF)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the width spec is read, and one size is set for both dimensions, so the measured
        // view is square.
        val measureSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = 0
        when (measureSpecMode) {
            MeasureSpec.AT_MOST,
            MeasureSpec.UNSPECIFIED -> {
                // Wrap content or no constraint uses the diameter from cpb_radius, e.g. the
                // default 80 px gives 160 x 160.
                heightSize = radius * 2
            }
            MeasureSpec.EXACTLY -> {
                // A fixed width is reused as the height.
                heightSize = MeasureSpec.getSize(widthMeasureSpec)
            }
        }
        setMeasuredDimension(heightSize, heightSize)
    }

    /**
     * 更新进度
     */
    fun setProgress(progress: Float) {
        // Negative values throw IllegalArgumentException; values above max are clamped, so 150
        // with max 100 becomes 100 and a full 360-degree arc.
        require(!(progress < 0)) { "Progress value can not be less than 0" }
        var prog: Float = progress
        if (progress > maxProgress) {
            prog = maxProgress
        }

        currentProgress = prog
        // Set here as well as in drawProgress so the angle matches the new progress even while
        // isAnimation is true.
        currentAngle = 360 * (currentProgress / maxProgress)
        invalidate()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for id if present; otherwise it searches with findViewById and
     * caches only non-null results, so a missing id is searched again on every call.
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
