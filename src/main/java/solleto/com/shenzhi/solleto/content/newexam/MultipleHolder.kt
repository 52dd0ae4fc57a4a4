/*
 * A RecyclerView view holder for one multiple-choice exam question with up to six options, A to F,
 * plus a material area, a title and an answer panel. Answers pass between the checkboxes and a
 * SpecialExamAnswerReq as comma-joined letters. signAnswer writes the checked boxes into
 * user_answer, and showCheck restores the boxes from it and sets is_right. checkAnswer locks the
 * option rows and marks the boxes against the right answer. clearChecked and initChoose undo those
 * effects, so a recycled holder can show a fresh, selectable question.
 */
package solleto.com.shenzhi.solleto.content.newexam

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.utils.signAnswer
import solleto.com.shenzhi.solleto.widget.MyWebView

/**
 * Every widget reference is looked up once, when the holder is created, and is then reused each
 * time the holder is rebound.
 */
class MultipleHolder(val view: View) : RecyclerView.ViewHolder(view) {
    var nsv_multiple_material = view.findViewById<NestedScrollView>(R.id.nsv_multiple_material)
    var tv_multiple_material = view.findViewById<TextView>(R.id.tv_multiple_material)
    var rv_multiple_material_imgs = view.findViewById<RecyclerView>(R.id.rv_multiple_material_imgs)

    /**
     * The height of this container is set directly by setContentTop.
     */
    var ll_multiple_content = view.findViewById<LinearLayout>(R.id.ll_multiple_content)
    var ll_multiple_drag = view.findViewById<LinearLayout>(R.id.ll_multiple_drag)
    var frt_multiple_title = view.findViewById<FlexibleRichTextView>(R.id.frt_multiple_title)
    var tv_multiple_title = view.findViewById<TextView>(R.id.tv_multiple_title)
    var rv_multiple_title_imgs = view.findViewById<RecyclerView>(R.id.rv_multiple_title_imgs)

    var ll_multiple_A = view.findViewById<LinearLayout>(R.id.ll_multiple_A)
    var cb_multiple_A = view.findViewById<CheckBox>(R.id.cb_multiple_A)
    var tv_multiple_A = view.findViewById<TextView>(R.id.tv_multiple_A)
    var iv_multiple_A = view.findViewById<ImageView>(R.id.iv_multiple_A)
    var ll_multiple_B = view.findViewById<LinearLayout>(R.id.ll_multiple_B)
    var cb_multiple_B = view.findViewById<CheckBox>(R.id.cb_multiple_B)
    var tv_multiple_B = view.findViewById<TextView>(R.id.tv_multiple_B)
    var iv_multiple_B = view.findViewById<ImageView>(R.id.iv_multiple_B)
    var ll_multiple_C = view.findViewById<LinearLayout>(R.id.ll_multiple_C)
    var cb_multiple_C = view.findViewById<CheckBox>(R.id.cb_multiple_C)
    var tv_multiple_C = view.findViewById<TextView>(R.id.tv_multiple_C)
    var iv_multiple_C = view.findViewById<ImageView>(R.id.iv_multiple_C)
    var ll_multiple_D = view.findViewById<LinearLayout>(R.id.ll_multiple_D)
    var cb_multiple_D = view.findViewById<CheckBox>(R.id.cb_multiple_D)
    var tv_multiple_D = view.findViewById<TextView>(R.id.tv_multiple_D)
    var iv_multiple_D = view.findViewById<ImageView>(R.id.iv_multiple_D)
    var ll_multiple_E = view.findViewById<LinearLayout>(R.id.ll_multiple_E)
    var cb_multiple_E = view.findViewById<CheckBox>(R.id.cb_multiple_E)
    var tv_multiple_E = view.findViewById<TextView>(R.id.tv_multiple_E)
    var iv_multiple_E = view.findViewById<ImageView>(R.id.iv_multiple_E)
    var ll_multiple_F = view.findViewById<LinearLayout>(R.id.ll_multiple_F)
    var cb_multiple_F = view.findViewById<CheckBox>(R.id.cb_multiple_F)
    var tv_multiple_F = view.findViewById<TextView>(R.id.tv_multiple_F)
    var iv_multiple_F = view.findViewById<ImageView>(R.id.iv_multiple_F)
    var tv_sure_answer = view.findViewById<TextView>(R.id.tv_sure_answer)

    /**
     * Answer panel with the right answer, the user's answer, the percentage, the analysis and
     * notes, whose texts are partly resized by settingSize.
     */
    var ll_multiple_answer = view.findViewById<LinearLayout>(R.id.ll_multiple_answer)
    var tv_multiple_right_answer = view.findViewById<TextView>(R.id.tv_multiple_right_answer)
    var tv_multiple_your_answer = view.findViewById<TextView>(R.id.tv_multiple_your_answer)
    var tv_multiple_right_percent = view.findViewById<TextView>(R.id.tv_multiple_right_percent)
    var tv_error_correction = view.findViewById<TextView>(R.id.tv_error_correction)
    var tv_multiple_analysis = view.findViewById<TextView>(R.id.tv_multiple_analysis)
    var web_multiple_analysis = view.findViewById<MyWebView>(R.id.web_multiple_analysis)
    var tv_multiple_exam_point = view.findViewById<TextView>(R.id.tv_multiple_exam_point)
    var tv_multiple_exam_from = view.findViewById<TextView>(R.id.tv_multiple_exam_from)
    var tv_multiple_add_note = view.findViewById<TextView>(R.id.tv_multiple_add_note)

    var rv_multiple_notes = view.findViewById<RecyclerView>(R.id.rv_multiple_notes)

    /**
     * Applies size in sp to the material, title, options A to F and answer-panel texts.
     */
    fun settingSize(size: Float) {
        // The size is given in sp, so the system font-scale setting still multiplies it.
        tv_multiple_material.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        // Only direct children of the rich-text title that are TextViews are resized; other child
        // views keep their size. Each also gets 5 dp of extra line spacing, converted with the
        // system display density, so a density of 3 gives 15 px.
        for (i in 0 until frt_multiple_title.childCount) {
            if (frt_multiple_title[i] is TextView) {
                (frt_multiple_title[i] as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                (frt_multiple_title[i] as TextView).setLineSpacing(
                    Resources.getSystem().displayMetrics.density * 5f, 1f
                )
            }
        }
        tv_multiple_A.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_B.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_C.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_D.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_E.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_F.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_right_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_your_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_right_percent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_multiple_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    //显示自己选的答案
    fun showCheck(userAnswer: SpecialExamAnswerReq) {
        // Splitting an empty user_answer gives a list with one empty string, not an empty list.
        // The all-empty test below therefore catches the unanswered case, while "A,C" gives
        // ["A","C"].
        val answers = userAnswer.user_answer.split(",")
        if (answers.all { it.isEmpty() }) {
            // When nothing was chosen, the question is marked 3 and the checkboxes keep whatever
            // state they already had.
            userAnswer.is_right = 3
        } else {
            // This is exact string equality, so the order of letters matters: "C,A" against an
            // answer of "A,C" counts as 2. signAnswer always writes letters in A to F order, so
            // answers it produced compare consistently.
            userAnswer.is_right = if (userAnswer.answer == userAnswer.user_answer) 1 else 2
            // Each option gets both its checked state and a matching background, selected or
            // unselected, so the look stays in step with the state.
            cb_multiple_A.isChecked = answers.contains("A")
            cb_multiple_A.setBackgroundResource(
                if (answers.contains("A")) R.drawable.bg_3c7bfc_r25
                else R.drawable.bg_fff_c6c8ce_r25
            )
            cb_multiple_B.isChecked = answers.contains("B")
            cb_multiple_B.setBackgroundResource(
                if (answers.contains("B")) R.drawable.bg_3c7bfc_r25
                else R.drawable.bg_fff_c6c8ce_r25
            )
            cb_multiple_C.isChecked = answers.contains("C")
            cb_multiple_C.setBackgroundResource(
                if (answers.contains("C")) R.drawable.bg_3c7bfc_r25
                else R.drawable.bg_fff_c6c8ce_r25
            )
            cb_multiple_D.isChecked = answers.contains("D")
            cb_multiple_D.setBackgroundResource(
                if (answers.contains("D")) R.drawable.bg_3c7bfc_r25
                else R.drawable.bg_fff_c6c8ce_r25
            )
            cb_multiple_E.isChecked = answers.contains("E")
            cb_multiple_E.setBackgroundResource(
                if (answers.contains("E")) R.drawable.bg_3c7bfc_r25
                else R.drawable.bg_fff_c6c8ce_r25
            )
            cb_multiple_F.isChecked = answers.contains("F")
            cb_multiple_F.setBackgroundResource(
                if (answers.contains("F")) R.drawable.bg_3c7bfc_r25
                else R.drawable.bg_fff_c6c8ce_r25
            )
        }


    }

    //检测答案
    fun checkAnswer(userAnswerData: SpecialExamAnswerReq) {
        // All six option rows are disabled once the answer is being checked. initChoose is the
        // method that enables them again.
        ll_multiple_A.isEnabled = false
        ll_multiple_B.isEnabled = false
        ll_multiple_C.isEnabled = false
        ll_multiple_D.isEnabled = false
        ll_multiple_E.isEnabled = false
        ll_multiple_F.isEnabled = false
        // Both strings are split on commas, so multi-letter answers become lists that the
        // signAnswer extension can compare letter by letter for each checkbox.
        val rightAnswers = userAnswerData.answer.split(",")
        val userAnswers = userAnswerData.user_answer.split(",")
        cb_multiple_A.signAnswer(userAnswers, rightAnswers)
        cb_multiple_B.signAnswer(userAnswers, rightAnswers)
        cb_multiple_C.signAnswer(userAnswers, rightAnswers)
        cb_multiple_D.signAnswer(userAnswers, rightAnswers)
        cb_multiple_E.signAnswer(userAnswers, rightAnswers)
        cb_multiple_F.signAnswer(userAnswers, rightAnswers)
        // The colour of "your answer" uses the same exact string comparison as showCheck, so it
        // agrees with the is_right value set there.
        tv_multiple_your_answer.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (userAnswerData.answer == userAnswerData.user_answer) R.color.color_3c7bfc
                else R.color.color_ff4e4e
            )
        )
    }

    //选中
    fun signAnswer(userAnswerData: SpecialExamAnswerReq) {
        // The letters are collected in fixed A to F order, whatever order they were tapped in.
        // With A and D checked, the result is "A,D".
        val result = arrayListOf<String>()
        if (cb_multiple_A.isChecked) result.add("A")
        if (cb_multiple_B.isChecked) result.add("B")
        if (cb_multiple_C.isChecked) result.add("C")
        if (cb_multiple_D.isChecked) result.add("D")
        if (cb_multiple_E.isChecked) result.add("E")
        if (cb_multiple_F.isChecked) result.add("F")

        // With nothing checked, this stores an empty string, which showCheck then treats as
        // unanswered (is_right 3).
        userAnswerData.user_answer = result.joinToString(",")
    }

    //清除选择
    fun clearChecked() {
        // Both the checked flags and the backgrounds are reset. Resetting only the flags would
        // leave the blue selected backgrounds set by showCheck on a recycled holder.
        cb_multiple_A.isChecked = false
        cb_multiple_B.isChecked = false
        cb_multiple_C.isChecked = false
        cb_multiple_D.isChecked = false
        cb_multiple_E.isChecked = false
        cb_multiple_F.isChecked = false
        // This is the same unselected drawable that showCheck uses, so cleared and unchosen
        // options look the same.
        cb_multiple_A.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cb_multiple_B.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cb_multiple_C.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cb_multiple_D.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cb_multiple_E.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cb_multiple_F.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }

    /**
     * This sets the container's height in pixels. Any fractional part is truncated, so 120.7
     * becomes 120.
     */
    fun setContentTop(marTop: Float) {
        val params = ll_multiple_content.layoutParams
        params.height = marTop.toInt()
        // The layout params are assigned back to the view so that the new height is applied.
        ll_multiple_content.layoutParams = params
    }

    /**
     * This re-enables the option rows disabled by checkAnswer. Without it, a recycled holder would
     * keep locked rows when it shows an unanswered question.
     */
    fun initChoose() {
        ll_multiple_A.isEnabled = true
        ll_multiple_B.isEnabled = true
        ll_multiple_C.isEnabled = true
        ll_multiple_D.isEnabled = true
        ll_multiple_E.isEnabled = true
        ll_multiple_F.isEnabled = true
    }
}
