package solleto.com.shenzhi.solleto.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * A blank of a gap-fill stem: shows the answer written into it (or spaces) underlined; the
 * selected blank is drawn in [selectedColor].
 */
class FillReplaceSpan(var text: String, val index: Int, private val selectedColor: Int) : ReplacementSpan() {
    var isSelected = false

    private fun shown() = if (text.isEmpty()) "\u3000\u3000\u3000\u3000" else " $text "

    override fun getSize(paint: Paint, t: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        paint.measureText(shown()).toInt()

    override fun draw(canvas: Canvas, t: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val color = paint.color
        if (isSelected) paint.color = selectedColor
        val s = shown()
        canvas.drawText(s, x, y.toFloat(), paint)
        canvas.drawLine(x, y + 4f, x + paint.measureText(s), y + 4f, paint)
        paint.color = color
    }
}
