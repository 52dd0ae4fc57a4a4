/*
 * Holds the views of one single-choice question page in a RecyclerView and changes their state
 * while the question is answered and reviewed. The four options A to D each have a LinearLayout
 * row, a RadioButton, a text and an image, and a pick is shown only through the RadioButton's
 * check state and background drawable. checkAnswer shows a pick, signAnswer shows the graded
 * result and locks the rows, initChoose unlocks them, and clearChecked resets all four buttons.
 * The marking methods only set state on the buttons that match, so a recycled holder keeps the
 * previous question's marks until clearChecked runs. settingSize applies one sp text size to the
 * question, option and answer texts.
 */
package solleto.com.shenzhi.solleto.content.newexam

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.widget.MyWebView

class SingleHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Kept as a field so that signAnswer can get a Context for resolving colors.
     */
    val view: View = view
    //材料
    var nsv_single_material = view.findViewById<NestedScrollView>(R.id.nsv_single_material)
    /**
     * Each lookup runs once when the holder is built, so every bind reuses these references
     * instead of searching the item layout again.
     */
    var tv_single_material = view.findViewById<TextView>(R.id.tv_single_material)
    var rv_single_material_imgs = view.findViewById<RecyclerView>(R.id.rv_single_material_imgs)//材料的图片

    //题目
    var ll_single_content = view.findViewById<LinearLayout>(R.id.ll_single_content)
    var ll_single_drag = view.findViewById<LinearLayout>(R.id.ll_single_drag)
    var tv_type = view.findViewById<TextView>(R.id.tv_type)//类型 单选题/判断题
    var frt_single_title = view.findViewById<FlexibleRichTextView>(R.id.frt_single_title)//标题
    var tv_single_title = view.findViewById<TextView>(R.id.tv_single_title)//标题
    var rv_single_title_imgs = view.findViewById<RecyclerView>(R.id.rv_single_title_imgs)//标题的图片

    //选项
    var ll_single_A = view.findViewById<LinearLayout>(R.id.ll_single_A)
    /**
     * The same four lookups repeat for each letter: signAnswer and initChoose enable or disable
     * the rows, while marking changes only the buttons.
     */
    var rb_single_A = view.findViewById<RadioButton>(R.id.rb_single_A)
    var tv_single_A = view.findViewById<TextView>(R.id.tv_single_A)
    var iv_single_A = view.findViewById<ImageView>(R.id.iv_single_A)

    var ll_single_B = view.findViewById<LinearLayout>(R.id.ll_single_B)
    var rb_single_B = view.findViewById<RadioButton>(R.id.rb_single_B)
    var tv_single_B = view.findViewById<TextView>(R.id.tv_single_B)
    var iv_single_B = view.findViewById<ImageView>(R.id.iv_single_B)

    var ll_single_C = view.findViewById<LinearLayout>(R.id.ll_single_C)
    var rb_single_C = view.findViewById<RadioButton>(R.id.rb_single_C)
    var tv_single_C = view.findViewById<TextView>(R.id.tv_single_C)
    var iv_single_C = view.findViewById<ImageView>(R.id.iv_single_C)

    var ll_single_D = view.findViewById<LinearLayout>(R.id.ll_single_D)
    var rb_single_D = view.findViewById<RadioButton>(R.id.rb_single_D)
    var tv_single_D = view.findViewById<TextView>(R.id.tv_single_D)
    var iv_single_D = view.findViewById<ImageView>(R.id.iv_single_D)

    //答案
    var ll_single_answer = view.findViewById<LinearLayout>(R.id.ll_single_answer)
    /**
     * settingSize also resizes these answer texts, but it leaves the exam point, source and
     * correction entry texts unchanged.
     */
    var tv_single_right_answer = view.findViewById<TextView>(R.id.tv_single_right_answer)
    var tv_single_your_answer = view.findViewById<TextView>(R.id.tv_single_your_answer)
    var tv_single_right_percent = view.findViewById<TextView>(R.id.tv_single_right_percent)
    var tv_error_correction = view.findViewById<TextView>(R.id.tv_error_correction)//纠错入口
    var tv_single_analysis = view.findViewById<TextView>(R.id.tv_single_analysis)
    var web_single_analysis = view.findViewById<MyWebView>(R.id.web_single_analysis)
    var tv_single_exam_point = view.findViewById<TextView>(R.id.tv_single_exam_point)
    var tv_single_exam_from = view.findViewById<TextView>(R.id.tv_single_exam_from)

    //笔记
    var tv_single_add_note = view.findViewById<TextView>(R.id.tv_single_add_note)
    var rv_single_notes = view.findViewById<RecyclerView>(R.id.rv_single_notes)

    /*---------------打完分显示正确答案------------*/
    fun signAnswer(userAnswerData: SpecialExamAnswerReq) {
        // The rows are locked before marking so that taps can't change the graded result, and
        // initChoose is the only method here that unlocks them.
        ll_single_A.isEnabled = false
        ll_single_B.isEnabled = false
        ll_single_C.isEnabled = false
        ll_single_D.isEnabled = false

        // The correct answer is marked blue first. An answer outside A to D marks no button.
        when (userAnswerData.answer) {
            "A" -> {
                rb_single_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_A.isChecked = true
            }
            "B" -> {
                rb_single_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_B.isChecked = true
            }
            "C" -> {
                rb_single_C.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_C.isChecked = true
            }
            "D" -> {
                rb_single_D.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_D.isChecked = true
            }
        }

        // A correct pick leaves only the blue mark. With a wrong pick, for example answer "B" and
        // user_answer "D", B is marked blue, D is marked red, and isChecked is set on both
        // buttons. A null user_answer against a set answer also counts as wrong: it colors the
        // text red but marks no button red.
        if (userAnswerData.answer != userAnswerData.user_answer) {
            tv_single_your_answer.setTextColor(ContextCompat.getColor(view.context, R.color.color_ff4e4e))

            when (userAnswerData.user_answer) {
                "A" -> {
                    rb_single_A.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_A.isChecked = true
                }
                "B" -> {
                    rb_single_B.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_B.isChecked = true
                }
                "C" -> {
                    rb_single_C.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_C.isChecked = true
                }
                "D" -> {
                    rb_single_D.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_D.isChecked = true
                }
            }
        } else {
            // The your-answer label is blue only when both strings match exactly, including case.
            tv_single_your_answer.setTextColor(ContextCompat.getColor(view.context, R.color.color_3c7bfc))
        }
    }

    fun initChoose() {
        ll_single_A.isEnabled = true
        ll_single_B.isEnabled = true
        ll_single_C.isEnabled = true
        ll_single_D.isEnabled = true
    }

    /**
     * Despite the parameter name, the value becomes the content row's height, truncated toward
     * zero, so 120.7f gives 120 pixels. Reassigning layoutParams makes the view lay out again with
     * the new height.
     */
    fun setContentTop(marTop: Float) {
        val layoutParams = ll_single_content.layoutParams
        layoutParams.height = marTop.toInt()
        ll_single_content.layoutParams = layoutParams
    }

    //选中A/B/C/D
    fun checkAnswer(userAnswer: String) {
        // Only the matching button is checked and turned blue, and the other buttons keep their
        // state, so switching a pick needs clearChecked first to leave a single mark.
        when (userAnswer) {
            "A" -> {
                rb_single_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_A.isChecked = true
            }
            "B" -> {
                rb_single_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_B.isChecked = true
            }
            "C" -> {
                rb_single_C.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_C.isChecked = true
            }
            "D" -> {
                rb_single_D.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_D.isChecked = true
            }
        }
    }

    fun clearChecked() {
        rb_single_A.isChecked = false
        rb_single_B.isChecked = false
        rb_single_C.isChecked = false
        rb_single_D.isChecked = false

        // The neutral drawable replaces both the blue and the red marks left by checkAnswer or
        // signAnswer.
        rb_single_A.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_single_B.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_single_C.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_single_D.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }

    fun settingSize(size: Float) {
        // Sizes are given in sp, so the system font scale still applies on top of them.
        tv_single_material.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)

        //设置富文本字体大小
        for (i in 0 until frt_single_title.childCount) {
            // Only direct TextView children of the rich text view are resized; nested children and
            // children that aren't text keep their size.
            if (frt_single_title[i] is TextView) {
                val view = frt_single_title[i] as TextView
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                val view0 = frt_single_title[i] as TextView
                // The extra line spacing is 5dp converted to pixels with the system density, for
                // example 15px at density 3, and the multiplier stays at 1.
                view0.setLineSpacing(Resources.getSystem().displayMetrics.density * 5f, 1f)
            }
        }

        tv_single_A.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_B.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_C.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_D.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)

        tv_single_right_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_your_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_right_percent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_single_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}
