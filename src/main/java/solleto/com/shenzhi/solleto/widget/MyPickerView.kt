/*
 * Draws a vertical wheel picker that shows every list item centered horizontally, scaling text
 * size and alpha by a clamped parabola of each row's distance from the middle. Drags accumulate
 * moveLen, and when it passes half a row spacing the list itself is rotated one step, so
 * selectedIndex stays fixed while the items cycle past it. On release, a Timer task posts a
 * message to updateHandler every 10 ms, which steps moveLen back toward zero and then reports the
 * centered item to the listener. onMeasure must run before anything is drawn, because it sets the
 * sizes and isInit.
 */
package solleto.com.shenzhi.solleto.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import solleto.com.shenzhi.solleto.response.GaugeDetailRsp
import solleto.com.shenzhi.solleto.response.RefundReasonRsp

/**
 * Only items that are a String or one of the four response types handled in the when branches
 * produce text; any other T is skipped silently.
 */
class MyPickerView<T> : View {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private var dataList = mutableListOf<T>()
    private var selectedIndex = 0
    private var paint: Paint? = null
    private var viewHeight = 0
    private var viewWidth = 0
    private var lastDownY = 0f
    //  滑动的距离
    private var moveLen = 0f
    /**
     * Stays false until the first onMeasure, so onDraw draws nothing while viewHeight and the text
     * sizes are unset.
     */
    private var isInit = false
    private var selectListener: ((t: T) -> Unit)? = null
    // 定时器
    private var timer: Timer? = null
    /**
     * Non-null only while the release animation runs; updateHandler uses that to call notifySelect
     * once per settle.
     */
    private var task: MyTimerTask? = null

    /**
     * These defaults are replaced in onMeasure from the measured height.
     */
    private var maxTextSize = 30f
    private var minTextSize = 20f
    // 透明度
    private val maxTextAlpha = 255f
    private val minTextAlpha = 100f
    /**
     * The alpha byte of this color is zero, but the draw methods set paint.alpha before every
     * drawText, so that alpha is what shows.
     */
    private val colorText = 0x333333

    private fun init() {
        timer = Timer()
        dataList = mutableListOf()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.style = Paint.Style.FILL
        // 文字水平居中
        paint!!.textAlign = Paint.Align.CENTER
        // 颜色
        paint!!.color = colorText
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isInit && dataList.isNotEmpty()) {
            drawData(canvas)
        }
    }

    private fun drawData(canvas: Canvas) {

        // 中间的数据项
        var scale = parabola(viewHeight / 4.0f, moveLen)
        // 设置tv的alpha值
        var size = (minTextSize + (maxTextSize - minTextSize) * scale).toFloat()
        paint!!.textSize = size
        paint!!.alpha = (minTextAlpha + (maxTextAlpha - minTextAlpha) * scale).toInt()
        val x: Float = (viewWidth / 2.0).toFloat()
        // Subtracting the average of the font's top and bottom moves the baseline so the glyphs
        // are centered vertically on viewHeight / 2 + moveLen.
        val y = ((viewHeight / 2.0 + moveLen).toFloat() - (paint!!.fontMetricsInt.bottom / 2.0 + paint!!.fontMetricsInt.top / 2.0)).toFloat()
        when (dataList[selectedIndex]) {
            is String -> canvas.drawText(dataList[selectedIndex] as String, x, y, paint!!)
            is GaugeDetailRsp.CityArea -> canvas.drawText((dataList[selectedIndex] as GaugeDetailRsp.CityArea).text, x, y, paint!!)
            is GaugeDetailRsp.Company -> canvas.drawText((dataList[selectedIndex] as GaugeDetailRsp.Company).text, x, y, paint!!)
            is GaugeDetailRsp.Position -> canvas.drawText((dataList[selectedIndex] as GaugeDetailRsp.Position).text, x, y, paint!!)
            is RefundReasonRsp.Content -> canvas.drawText((dataList[selectedIndex] as RefundReasonRsp.Content).`val`, x, y, paint!!)
        }
        // 中间数据项之前的数据项
        var i = 1
        // Walks outward to index 0, drawing every earlier item; rows far from the center get scale
        // 0, which gives minimum size and alpha.
        while (true) {
            if (selectedIndex - i < 0) {
                break
            }
            drawOtherText(canvas, i, -1)
            i++
        }
        // 中间数据项之后的数据项
        var j = 1
        while (true) {
            if (selectedIndex + j >= dataList.size) {
                break
            }
            drawOtherText(canvas, j, 1)
            j++
        }
    }

    /**
     * @param canvas
     * @param position 距离selectedIndex的差值
     * @param type     1表示中间项之后的数据项,-1表示中间项之前的数据项
     */
    private fun drawOtherText(canvas: Canvas, position: Int, type: Int) {
        // d is this row's distance from the center, measured in row spacings of MARGIN_ALPHA *
        // minTextSize. With spacing 70, position 1, type -1 and moveLen 10, d = 70 - 10 = 60,
        // because dragging down pulls the row above toward the middle.
        val d = MARGIN_ALPHA * minTextSize * position + type * moveLen
        val scale = parabola(viewHeight / 4.0f, d)
        var size = (minTextSize + (maxTextSize - minTextSize) * scale).toFloat()
        paint!!.textSize = size
        paint!!.alpha = (minTextAlpha + (maxTextAlpha - minTextAlpha) * scale).toInt()
        val y = ((viewHeight / 2.0 + type * d).toFloat() - (paint!!.fontMetricsInt.bottom / 2.0 + paint!!.fontMetricsInt.top / 2.0)).toFloat()
        when (dataList[selectedIndex + type * position]) {
            is String -> canvas.drawText(dataList[selectedIndex + type * position] as String, (viewWidth / 2.0).toFloat(), y, paint!!)
            is GaugeDetailRsp.CityArea -> canvas.drawText((dataList[selectedIndex + type * position] as GaugeDetailRsp.CityArea).text,
                    (viewWidth / 2.0).toFloat(), y, paint!!)
            is GaugeDetailRsp.Company -> canvas.drawText((dataList[selectedIndex + type * position] as GaugeDetailRsp.Company).text,
                    (viewWidth / 2.0).toFloat(), y, paint!!)
            is GaugeDetailRsp.Position -> canvas.drawText((dataList[selectedIndex + type * position] as GaugeDetailRsp.Position).text,
                    (viewWidth / 2.0).toFloat(), y, paint!!)
            is RefundReasonRsp.Content -> canvas.drawText((dataList[selectedIndex + type * position] as RefundReasonRsp.Content).`val`,
                    (viewWidth / 2.0).toFloat(), y, paint!!)
        }
    }

    /**
     * 将队列中的头部移动到尾部
     */
    private fun moveHeadToTail() {
        // Runs on an upward drag past half a spacing, so the item after the center becomes the new
        // center; the list must not be empty.
        val head = dataList[0]
        dataList.removeAt(0)
        dataList.add(head)
    }

    /**
     * 将队列中尾部移动到头部
     */
    private fun moveTailToHead() {
        // This is the mirror step for a downward drag, so the item before the center slides into
        // it.
        val tail = dataList[dataList.size - 1]
        dataList.removeAt(dataList.size - 1)
        dataList.add(0, tail)
    }

    /**
     * @param zero 零点坐标
     * @param x 偏移量
     */
    private fun parabola(zero: Float, x: Float): Float {
        // The result is 1 at x = 0 and reaches 0 at x = ±zero; it is clamped at 0 beyond that.
        // With zero = 100, x = 70 gives 1 - 0.49 = 0.51.
        val f = 1 - Math.pow((x / zero).toDouble(), 2.0).toFloat()
        return if (f < 0) 0f else f
    }



    /**
     * run() executes on the Timer's background thread and only posts a message, so moveLen and
     * invalidate() are touched on the handler's looper thread.
     */
    inner class MyTimerTask(var handler: Handler) : TimerTask() {
        override fun run() {
            handler.sendMessage(handler.obtainMessage())
        }

    }

    @SuppressLint("HandlerLeak")
    var updateHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Each tick moves moveLen SPEED (2) pixels toward zero. For example, 15 → 13 → … → 3 →
            // 1, and 1 is below the threshold of 2, so the value snaps to 0 and the task stops.
            if (abs(moveLen.toDouble()) < 2) {
                moveLen = 0f
                if (task != null) {
                    task!!.cancel()
                    task = null
                    notifySelect()
                }
            } else {
                // 这里是为了模拟惯性滑动的停止
                moveLen = (moveLen - moveLen / abs(moveLen.toDouble()) * SPEED).toFloat()
            }
            invalidate()
        }
    }

    private fun notifySelect() {
        if (selectListener != null) {
            selectListener?.invoke(dataList[selectedIndex])
        }
    }

    /**
     * With a height of 400, maxTextSize is 50 and minTextSize is 25, so the row spacing is 70 and
     * parabola's zero is 100. The neighbor row then gets size 37.75 and alpha 179.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewHeight = measuredHeight
        viewWidth = measuredWidth
        maxTextSize = viewHeight / 8.0f
        minTextSize = maxTextSize / 2f
        isInit = true
        invalidate()
    }

    /**
     * Returning true keeps DOWN claimed, so the later MOVE and UP events are delivered here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> doDown(event)
            MotionEvent.ACTION_MOVE -> doMove(event)
            MotionEvent.ACTION_UP -> doUp(event)
        }
        return true
    }

    /**
     * Cancelling a running settle lets a new touch take over from the current offset instead of
     * fighting the animation.
     */
    private fun doDown(event: MotionEvent) {
        if (task != null) {
            task!!.cancel()
            task = null
        }
        lastDownY = event.y
    }

    private fun doMove(event: MotionEvent) {
        // Adds only the change since the last event, since lastDownY is updated after each move.
        moveLen += event.y - lastDownY
        // Keeps moveLen within half a spacing of zero. For example, with a spacing of 70, a
        // moveLen of 40 rotates the list and leaves 40 - 70 = -30.
        if (moveLen > MARGIN_ALPHA * minTextSize / 2) {
            moveTailToHead()
            moveLen -= MARGIN_ALPHA * minTextSize
        } else if (moveLen < -MARGIN_ALPHA * minTextSize / 2) {
            moveHeadToTail()
            moveLen += MARGIN_ALPHA * minTextSize
        }
        lastDownY = event.y
        invalidate()
    }

    private fun doUp(event: MotionEvent) {
        // 抬起手后selectedIndex的位置由当前位置move到中间选中位置
        if (abs(moveLen.toDouble()) < 0.0001) {
            moveLen = 0f
            return
        }
        if (task != null) {
            task?.cancel()
            task = null
        }
        task = MyTimerTask(updateHandler)
        // Starts at once and repeats every 10 ms until updateHandler cancels the task or a new
        // touch does.
        timer!!.schedule(task, 0, 10)
    }

    /**
     * The caller's list is stored by reference, and drags rotate it in place. For a size of 5 the
     * preselected index is 2.
     */
    fun setData(datas: MutableList<T>): T {
        dataList = datas
        //默认选中中间项
        selectedIndex = datas.size/2
        invalidate()
        return dataList[selectedIndex]
    }

    fun setOnSelectListener(listener: ((t: T) -> Unit)?) {
        selectListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled Timer cannot schedule again, so a fresh one is created when the view is
        // reattached after onDetachedFromWindow.
        if (timer == null) {
            timer = Timer()
        }
    }

    override fun onDetachedFromWindow() {
        task?.cancel()
        task = null
        // Cancelling both task and timer stops the posts to updateHandler once the view is
        // detached.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * SPEED is pixels per 10 ms tick of the settle animation; MARGIN_ALPHA times minTextSize
         * is the vertical distance between rows.
         */
        const val SPEED = 2.0f
        const val MARGIN_ALPHA = 2.8f
    }

}
