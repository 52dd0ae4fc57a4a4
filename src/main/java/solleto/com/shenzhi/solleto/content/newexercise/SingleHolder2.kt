/*
 * Holds the views of one single-choice question page in a RecyclerView: shared material, title and
 * image lists, four options A to D, the answer and analysis block, notes and the answer-card
 * buttons. Each view is looked up once when the holder is built. The methods then change the
 * option rows: initChoose enables them, checkAnswer marks a picked option, signAnswer locks the
 * rows and marks the correct and wrong picks, and clearChecked resets all four. Neither marking
 * method unmarks other options, so a reused holder needs clearChecked first.
 */
package solleto.com.shenzhi.solleto.content.newexercise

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

/**
 * 描述：单选题
 **/
class SingleHolder2(val view: View):RecyclerView.ViewHolder(view) {
    /*共用*/
    var nsv_single_material = view.findViewById<NestedScrollView>(R.id.nsv_single_material)
    /**
     * Each lookup runs once, at construction, and gives a platform type, so an id missing from the
     * layout fails only when that field is first used.
     */
    var tv_single_material = view.findViewById<TextView>(R.id.tv_single_material)
    var rv_single_material_imgs = view.findViewById<RecyclerView>(R.id.rv_single_material_imgs)
    var ll_single_content = view.findViewById<LinearLayout>(R.id.ll_single_content)
    var ll_single_drag = view.findViewById<LinearLayout>(R.id.ll_single_drag)
    var tv_type = view.findViewById<TextView>(R.id.tv_type)
    var frt_single_title = view.findViewById<FlexibleRichTextView>(R.id.frt_single_title)
    var tv_single_title = view.findViewById<TextView>(R.id.tv_single_title)
    var rv_single_title_imgs = view.findViewById<RecyclerView>(R.id.rv_single_title_imgs)
    var ll_single_A = view.findViewById<LinearLayout>(R.id.ll_single_A)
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
    /*用户答案*/
    var ll_single_answer = view.findViewById<LinearLayout>(R.id.ll_single_answer)
    var tv_single_right_answer = view.findViewById<TextView>(R.id.tv_single_right_answer)
    var tv_single_your_answer = view.findViewById<TextView>(R.id.tv_single_your_answer)
    var tv_single_right_percent = view.findViewById<TextView>(R.id.tv_single_right_percent)
    var tv_error_correction = view.findViewById<TextView>(R.id.tv_error_correction)
    var tv_single_analysis = view.findViewById<TextView>(R.id.tv_single_analysis)
    var web_single_analysis = view.findViewById<MyWebView>(R.id.web_single_analysis)
    var tv_single_exam_point = view.findViewById<TextView>(R.id.tv_single_exam_point)
    var tv_single_exam_from = view.findViewById<TextView>(R.id.tv_single_exam_from)
    /*笔记*/
    var tv_single_add_note = view.findViewById<TextView>(R.id.tv_single_add_note)
    var rv_single_notes = view.findViewById<RecyclerView>(R.id.rv_single_notes)
    /*答题卡部分*/
    var tv_exam_last = view.findViewById<TextView>(R.id.tv_exam_last)
    var tv_exam_card = view.findViewById<TextView>(R.id.tv_exam_card)
    var tv_exam_next = view.findViewById<TextView>(R.id.tv_exam_next)

    /**
     * 调整字体
     */
    fun settingSize(size: Float) {
        tv_single_material.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        // Only direct children that are TextViews are resized; other children are skipped.
        // Children added after this call keep their old size, so it should run after the title
        // content is set.
        for (index in 0 until frt_single_title.childCount){
            // Line spacing adds 5 dp, converted with the system display density rather than the
            // app context's, e.g. density 3.0 gives 15 px extra per line.
            if (frt_single_title[index] is TextView){
                (frt_single_title[index] as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
                (frt_single_title[index] as TextView).setLineSpacing(5F*(Resources.getSystem().displayMetrics.density), 1.0f)
            }
        }
        // The options and the answer texts get the same size; tv_type, tv_single_title and the
        // analysis web view are left unchanged.
        tv_single_A.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_B.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_C.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_D.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_right_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_your_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_right_percent.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
        tv_single_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
    }


    /*已答，标记答案*/
    fun signAnswer(userAnswerData:SpecialExamAnswerReq){
        // Only the row layouts are disabled, not the RadioButtons inside them, and initChoose is
        // the only shown method that enables them again.
        ll_single_A.isEnabled = false
        ll_single_B.isEnabled = false
        ll_single_C.isEnabled = false
        ll_single_D.isEnabled = false
        /*给正确答案标色*/
        when(userAnswerData.answer){
            "A"->{
                // An answer outside A to D matches no branch, so no option is marked as correct.
                rb_single_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_A.isChecked = true
            }
            "B"->{
                rb_single_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_B.isChecked = true
            }
            "C"->{
                rb_single_C.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_C.isChecked = true
            }
            "D"->{
                rb_single_D.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_D.isChecked = true
            }
        }
        //答错了 再给错误答案标色
        if (userAnswerData.answer != userAnswerData.user_answer){
            // On a mismatch the your-answer label turns color_ff4e4e and the user's option gets
            // bg_ff4e4e_r25. The correct option keeps its mark, so both are set checked, e.g.
            // answer "B" and user "D". A user_answer outside A to D still turns the label but
            // marks no option.
            tv_single_your_answer.setTextColor(ContextCompat.getColor(view.context,R.color.color_ff4e4e))
            when(userAnswerData.user_answer){
                "A"->{
                    rb_single_A.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_A.isChecked = true
                }
                "B"->{
                    rb_single_B.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_B.isChecked = true
                }
                "C"->{
                    rb_single_C.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_C.isChecked = true
                }
                "D"->{
                    rb_single_D.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_single_D.isChecked = true
                }
            }
        }else{
            // When the two answers are equal, only the correct option is marked and the label
            // turns color_3c7bfc.
            tv_single_your_answer.setTextColor(ContextCompat.getColor(view.context,R.color.color_3c7bfc))
        }
    }

    //使选项可选
    fun initChoose(){
        // This enables the rows but leaves any marks from signAnswer in place; clearChecked
        // removes them.
        ll_single_A.isEnabled = true
        ll_single_B.isEnabled = true
        ll_single_C.isEnabled = true
        ll_single_D.isEnabled = true
    }

    fun setContentTop(marTop: Float) {
        // The value becomes the layout height of ll_single_content, in pixels, truncated toward
        // zero, e.g. 120.7 gives 120. Assigning the params back makes the view apply them.
        val layoutParams = ll_single_content.layoutParams
        layoutParams.height = marTop.toInt()
        ll_single_content.layoutParams = layoutParams
    }

    //选择答案
    fun checkAnswer(userAnswer:String){
        // Only the picked option is set; any earlier pick stays checked and styled, so
        // clearChecked should run before a new choice. A string outside A to D changes nothing.
        when(userAnswer){
            "A"-> {
                rb_single_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_A.isChecked = true
            }
            "B"-> {
                rb_single_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_B.isChecked = true
            }
            "C"-> {
                rb_single_C.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_C.isChecked = true
            }
            "D"-> {
                rb_single_D.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_single_D.isChecked = true
            }
        }
    }

    //去除选择状态
    fun clearChecked(){
        // This undoes the marks of both checkAnswer and signAnswer by giving all four buttons
        // bg_fff_c6c8ce_r25 and unchecking them. It leaves the rows' enabled state and the
        // your-answer label color as they were.
        rb_single_A.isChecked = false
        rb_single_B.isChecked = false
        rb_single_C.isChecked = false
        rb_single_D.isChecked = false
        rb_single_A.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_single_B.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_single_C.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_single_D.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }
}
