package solleto.com.shenzhi.solleto.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan that sits on the text: with ALIGN_BOTTOM its bottom is the line's bottom, otherwise
 * its bottom is the baseline.
 */
class BaselineImageSpan(drawable: Drawable, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment) {
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        val transY = (if (verticalAlignment == ALIGN_BOTTOM) bottom else y) - d.bounds.bottom
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
