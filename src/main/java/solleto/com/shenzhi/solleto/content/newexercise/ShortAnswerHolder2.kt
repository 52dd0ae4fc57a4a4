/*
 * A RecyclerView view holder for a two-option (A/B) exercise page. It looks up its views once from
 * the item layout and gives the adapter methods to reset, select or grade the choice and to resize
 * text. The A/B radio buttons' checked state and background drawables are shared state:
 * clearChecked resets them, checkAnswer marks a selection in blue, and signAnswer locks the rows
 * and colours the result. checkAnswer and signAnswer only set marks and never unset them, so a
 * reused holder needs clearChecked first to drop the previous item's marks.
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.daquexian.flexiblerichtextview.FlexibleRichTextView

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.widget.MyWebView

class ShortAnswerHolder2(val view: View) : RecyclerView.ViewHolder(view) {

    var nsv_short_material = view.findViewById<NestedScrollView>(R.id.nsv_short_material)
    var tv_short_material = view.findViewById<TextView>(R.id.tv_short_material)
    var rv_short_material_imgs = view.findViewById<RecyclerView>(R.id.rv_short_material_imgs)
    var tv_short_exam_type = view.findViewById<TextView>(R.id.tv_short_exam_type)
    var ll_short_content = view.findViewById<LinearLayout>(R.id.ll_short_content)
    var ll_short_drag = view.findViewById<LinearLayout>(R.id.ll_short_drag)
    var frt_short_title = view.findViewById<FlexibleRichTextView>(R.id.frt_short_exam_content)
    var tv_short_title = view.findViewById<TextView>(R.id.tv_short_exam_content)
    var rv_short_title_imgs = view.findViewById<RecyclerView>(R.id.rv_short_title_imgs)
    var ll_short_A = view.findViewById<LinearLayout>(R.id.ll_short_A)
    var rb_short_A = view.findViewById<RadioButton>(R.id.rb_short_A)
    var tv_short_A = view.findViewById<TextView>(R.id.tv_short_A)
    var ll_short_B = view.findViewById<LinearLayout>(R.id.ll_short_B)
    var rb_short_B = view.findViewById<RadioButton>(R.id.rb_short_B)
    var tv_short_B = view.findViewById<TextView>(R.id.tv_short_B)
    var ll_short_for_answer = view.findViewById<LinearLayout>(R.id.ll_short_for_answer)
    var tv_error_correction = view.findViewById<TextView>(R.id.tv_error_correction)
    var web_short_analysis = view.findViewById<MyWebView>(R.id.web_short_analysis)
    var tv_short_analysis = view.findViewById<TextView>(R.id.tv_short_analysis)
    var tv_short_exam_point = view.findViewById<TextView>(R.id.tv_short_exam_point)
    var tv_short_exam_from = view.findViewById<TextView>(R.id.tv_short_exam_from)
    var tv_short_add_note = view.findViewById<TextView>(R.id.tv_short_add_note)
    var rv_short_notes = view.findViewById<RecyclerView>(R.id.rv_short_notes)
    var tv_exam_last = view.findViewById<TextView>(R.id.tv_exam_last)
    var tv_exam_card = view.findViewById<TextView>(R.id.tv_exam_card)
    var tv_exam_next = view.findViewById<TextView>(R.id.tv_exam_next)

    /**
     * Re-enables both option rows, undoing the lock that signAnswer applies.
     */
    fun initChoose() {
        ll_short_A.isEnabled = true
        ll_short_B.isEnabled = true
    }

    /**
     * Despite the parameter name, the value becomes the height of ll_short_content in pixels,
     * truncated by toInt (120.7 gives 120). Assigning layoutParams back asks the view to lay out
     * again.
     */
    fun setContentTop(marTop: Float) {
        val lp = ll_short_content.layoutParams
        lp.height = marTop.toInt()
        ll_short_content.layoutParams = lp
    }

    /**
     * Only an exact "A" or "B" has an effect, and any other string changes nothing. The other
     * option is left as it was, so call clearChecked first.
     */
    fun checkAnswer(userAnswer: String) {
        if ("A" == userAnswer) {
            rb_short_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_short_A.isChecked = true
        } else if ("B" == userAnswer) {
            rb_short_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_short_B.isChecked = true
        }
    }

    /**
     * Puts both options back to unchecked with the neutral background.
     */
    fun clearChecked() {
        rb_short_A.isChecked = false
        rb_short_B.isChecked = false
        rb_short_A.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_short_B.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }

    /**
     * Sizes are in sp, so the device's font scale still applies on top of the given value.
     */
    fun settingSize(size: Float) {
        tv_short_material.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_short_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)

        // Only direct TextView children of the rich text view are resized. Each also gets 5dp of
        // extra line spacing, converted with the system density (density 3 gives 15px) and a
        // multiplier of 1.
        val childCount = frt_short_title.childCount
        for (i in 0 until childCount) {
            if (frt_short_title.get(i) is TextView) {
                (frt_short_title.get(i) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                (frt_short_title.get(i) as TextView).setLineSpacing(
                    5 * Resources.getSystem().displayMetrics.density,
                    1f
                )
            }
        }

        tv_short_A.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_short_B.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_short_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    // Locks the options, marks the correct answer and, if the user's answer differs, marks it as wrong.
    fun signAnswer(userAnswerData: SpecialExamAnswerReq) {
        // Disabling the rows blocks further selection until initChoose runs.
        ll_short_A.isEnabled = false
        ll_short_B.isEnabled = false

        // The correct answer is marked in blue first, so that a differing user answer can then be
        // marked in red on top.
        val answer = userAnswerData.answer
        if ("A" == answer) {
            rb_short_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_short_A.isChecked = true
        } else if ("B" == answer) {
            rb_short_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_short_B.isChecked = true
        }

        // If answer is "A" and user_answer is "B", both buttons end up checked: A in blue and B in
        // red. If user_answer is not "A" or "B", no red mark appears.
        if (userAnswerData.answer != userAnswerData.user_answer) {
            val user_answer = userAnswerData.user_answer
            if ("A" == user_answer) {
                rb_short_A.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                rb_short_A.isChecked = true
            } else if ("B" == user_answer) {
                rb_short_B.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                rb_short_B.isChecked = true
            }
        }
    }
}
