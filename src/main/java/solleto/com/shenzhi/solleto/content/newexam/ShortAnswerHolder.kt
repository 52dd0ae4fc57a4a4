/*
 * Binds one two-option question page in a RecyclerView: it holds the views for the reading
 * material, the question text, options A and B, the answer and analysis section, and notes, and
 * gives methods that change layout height, font size and option state. Option state moves through
 * initChoose, which enables both rows, then checkAnswer for a pending pick or signAnswer for the
 * graded result. checkAnswer and signAnswer only check options and set their backgrounds. They
 * never uncheck anything, so clearChecked is what brings both options back to the neutral look
 * before the holder is bound again.
 */
package solleto.com.shenzhi.solleto.content.newexam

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

class ShortAnswerHolder(val view: View) : RecyclerView.ViewHolder(view) {
    //材料
    var nsv_short_material = view.findViewById<NestedScrollView>(R.id.nsv_short_material)
    var tv_short_material = view.findViewById<TextView>(R.id.tv_short_material)
    var rv_short_material_imgs = view.findViewById<RecyclerView>(R.id.rv_short_material_imgs)
    //内容
    var tv_short_exam_type = view.findViewById<TextView>(R.id.tv_short_exam_type)
    var ll_short_content = view.findViewById<LinearLayout>(R.id.ll_short_content)
    var ll_short_drag = view.findViewById<LinearLayout>(R.id.ll_short_drag)
    /**
     * Rich-text view for the question; settingSize resizes the TextViews it holds directly as
     * children, separately from the plain tv_short_title.
     */
    var frt_short_title = view.findViewById<FlexibleRichTextView>(R.id.frt_short_exam_content)
    var tv_short_title = view.findViewById<TextView>(R.id.tv_short_exam_content)
    var rv_short_title_imgs = view.findViewById<RecyclerView>(R.id.rv_short_title_imgs)
    //选项
    var ll_short_A = view.findViewById<LinearLayout>(R.id.ll_short_A)
    var rb_short_A = view.findViewById<RadioButton>(R.id.rb_short_A)
    var tv_short_A = view.findViewById<TextView>(R.id.tv_short_A)
    var ll_short_B = view.findViewById<LinearLayout>(R.id.ll_short_B)
    var rb_short_B = view.findViewById<RadioButton>(R.id.rb_short_B)
    var tv_short_B = view.findViewById<TextView>(R.id.tv_short_B)
    //答案
    var ll_short_for_answer = view.findViewById<LinearLayout>(R.id.ll_short_for_answer)
    var tv_error_correction = view.findViewById<TextView>(R.id.tv_error_correction)
    /**
     * The analysis web view is not touched by settingSize; only tv_short_analysis follows the
     * chosen font size.
     */
    var web_short_analysis = view.findViewById<MyWebView>(R.id.web_short_analysis)
    var tv_short_analysis = view.findViewById<TextView>(R.id.tv_short_analysis)
    var tv_short_exam_point = view.findViewById<TextView>(R.id.tv_short_exam_point)
    var tv_short_exam_from = view.findViewById<TextView>(R.id.tv_short_exam_from)
    //笔记
    var tv_short_add_note = view.findViewById<TextView>(R.id.tv_short_add_note)
    var rv_short_notes = view.findViewById<RecyclerView>(R.id.rv_short_notes)

    // 允许点击选项
    fun initChoose() {
        ll_short_A.isEnabled = true
        ll_short_B.isEnabled = true
    }

    // 设置内容高度
    fun setContentTop(marTop: Float) {
        val layoutParams = ll_short_content.layoutParams
        // Despite the parameter name, this sets the content height, truncating the float (120.7
        // becomes 120 px); reassigning layoutParams below makes the view pick up the change.
        layoutParams.height = marTop.toInt()
        ll_short_content.layoutParams = layoutParams
    }

    // 改变字号
    fun settingSize(size: Float) {
        tv_short_material.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_short_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        // Only direct TextView children are resized; extra line spacing is 5 dp turned into pixels
        // with the system density, e.g. density 3 gives 15 px.
        for (i in 0 until frt_short_title.childCount) {
            val child = frt_short_title[i]
            if (child is TextView) {
                child.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                child.setLineSpacing(5 * Resources.getSystem().displayMetrics.density, 1f)
            }
        }
        tv_short_A.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_short_B.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_short_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    // 展示用户的选择
    fun checkAnswer(userAnswer: String) {
        // Any value other than "A" or "B", including an empty string, changes nothing, and the
        // other option is not unchecked.
        when (userAnswer) {
            "A" -> {
                rb_short_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_short_A.isChecked = true
            }

            "B" -> {
                rb_short_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_short_B.isChecked = true
            }
        }
    }

    // 展示答案
    fun signAnswer(userAnswerData: SpecialExamAnswerReq) {
        // Disabling both rows stops further picks once the result is shown; initChoose enables
        // them again.
        ll_short_A.isEnabled = false
        ll_short_B.isEnabled = false
        when (userAnswerData.answer) {
            "A" -> {
                rb_short_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_short_A.isChecked = true
            }

            "B" -> {
                rb_short_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_short_B.isChecked = true
            }
        }
        // A correct pick is already shown by the branch above. A wrong pick is also checked, with
        // the bg_ff4e4e_r25 background, so both buttons can end up checked: answer "A" with
        // user_answer "B" marks A with bg_3c7bfc_r25 and B with bg_ff4e4e_r25.
        if (userAnswerData.answer != userAnswerData.user_answer) {
            when (userAnswerData.user_answer) {
                "A" -> {
                    rb_short_A.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_short_A.isChecked = true
                }

                "B" -> {
                    rb_short_B.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_short_B.isChecked = true
                }
            }
        }
    }

    // 重置选项
    fun clearChecked() {
        // Unchecks both options and restores the neutral background, but leaves the rows' enabled
        // state as it is.
        rb_short_A.isChecked = false
        rb_short_B.isChecked = false
        rb_short_A.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_short_B.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }
}
