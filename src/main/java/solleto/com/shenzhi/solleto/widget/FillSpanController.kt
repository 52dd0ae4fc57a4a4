/*
 * Turns each underscore blank of a gap-fill stem into a span that draws that blank's answer and
 * reports taps on it. makeData must run first: it keeps the TextView and fills the span list. Both
 * setData calls change that list and then reassign the text so the TextView redraws. Blanks are
 * numbered from 0 in text order, and that number is both the index into answers and the span's
 * place in the list.
 */
package solleto.com.shenzhi.solleto.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import solleto.com.shenzhi.solleto.R

/**
 * Turns each blank (three or more underscores) of a gap-fill stem into a [FillReplaceSpan]
 * holding that blank's answer; a tap on a blank is reported to the span-click listener.
 */
class FillSpanController(val context: Context) {

    interface FillTextSpanClickListener {
        fun clickSpan(tv: TextView?, index: Int, span: FillReplaceSpan?)
    }

    private var textView: TextView? = null
    private var listener: FillTextSpanClickListener? = null
    private val spans = ArrayList<FillReplaceSpan>()

    fun setSpanClick(listener: FillTextSpanClickListener) {
        this.listener = listener
    }

    fun makeData(tv: TextView, text: String, answers: ArrayList<String>) {
        textView = tv
        spans.clear()
        val color = ContextCompat.getColor(context, R.color.color_3c7bfc)
        val builder = SpannableStringBuilder(text)
        Regex("_{3,}").findAll(text).toList().asReversed().forEach { m ->
            val index = Regex("_{3,}").findAll(text.substring(0, m.range.first)).count()
            val span = FillReplaceSpan(answers.getOrNull(index) ?: "", index, color)
            spans.add(span)
            builder.setSpan(span, m.range.first, m.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.clickSpan(textView, index, span)
                }
            }, m.range.first, m.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The matches were walked from last to first, so sorting makes list position equal the
        // index, which setData(answer, index) relies on.
        spans.sortBy { it.index }
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = builder
    }

    /** Marks blank [index] as the one being filled. */
    fun setData(index: Int) {
        spans.forEach { it.isSelected = it.index == index }
        // Reassigning the text makes the TextView measure and draw its spans again with the new
        // selection.
        textView?.let { it.text = it.text }
    }

    /** Writes [answer] into blank [index]. */
    fun setData(answer: String, index: Int) {
        spans.getOrNull(index)?.text = answer
        textView?.let { it.text = it.text }
    }
}
