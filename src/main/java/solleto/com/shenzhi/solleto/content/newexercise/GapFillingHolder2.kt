/*
 * Holds the views of one gap-filling exercise page for a RecyclerView adapter, looking each one up
 * by id once when the holder is built. settingSize applies one sp text size to the material,
 * title, answer and analysis texts, including the TextView children of the rich-text title.
 * setContentTop sets the content block's height in pixels.
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.widget.MyWebView

class GapFillingHolder2(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup runs once in the constructor, so a field is null if the inflated layout has no
     * view with that id.
     */
    var nsv_filling_material = view.findViewById<NestedScrollView>(R.id.nsv_filling_material)
    var tv_filling_material = view.findViewById<TextView>(R.id.tv_filling_material)
    var rv_filling_material_imgs = view.findViewById<RecyclerView>(R.id.rv_filling_material_imgs)
    var ll_filling_content = view.findViewById<LinearLayout>(R.id.ll_filling_content)
    var ll_filling_drag = view.findViewById<LinearLayout>(R.id.ll_filling_drag)
    var frt_filling_title = view.findViewById<FlexibleRichTextView>(R.id.frt_filling_title)
    var tv_filling_title = view.findViewById<TextView>(R.id.tv_filling_title)
    var rv_filling_answer = view.findViewById<RecyclerView>(R.id.rv_filling_answer)
    var ll_filling_for_answer = view.findViewById<LinearLayout>(R.id.ll_filling_for_answer)
    var tv_filling_right_answer = view.findViewById<TextView>(R.id.tv_filling_right_answer)
    var tv_error_correction = view.findViewById<TextView>(R.id.tv_error_correction)   //纠错
    var web_filling_analysis = view.findViewById<MyWebView>(R.id.web_filling_analysis)
    var tv_filling_analysis = view.findViewById<TextView>(R.id.tv_filling_analysis)
    var tv_filling_exam_point = view.findViewById<TextView>(R.id.tv_filling_exam_point)
    var tv_filling_exam_from = view.findViewById<TextView>(R.id.tv_filling_exam_from)
    var tv_filling_add_note = view.findViewById<TextView>(R.id.tv_filling_add_note)
    var rv_filling_notes = view.findViewById<RecyclerView>(R.id.rv_filling_notes)
    var tv_exam_last = view.findViewById<TextView>(R.id.tv_exam_last)
    var tv_exam_card = view.findViewById<TextView>(R.id.tv_exam_card)
    var tv_exam_next = view.findViewById<TextView>(R.id.tv_exam_next)

    fun settingSize(size: Float) {
        tv_filling_material.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_filling_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        // Only direct children that exist at call time are changed, so this must run after the
        // rich-text title has been rendered, and nested TextViews are not reached.
        val childCount = frt_filling_title.childCount
        for (i in 0 until childCount) {
            val frtChild = frt_filling_title[i]
            // Children that are not TextViews are skipped. The added spacing uses the system
            // display density rather than the view's own, e.g. density 2.0 gives 10 px extra per
            // line with a multiplier of 1.0.
            if (frtChild is TextView) {
                frtChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                // 5dp line spacing
                frtChild.setLineSpacing(Resources.getSystem().displayMetrics.density * 5.0f, 1.0f)
            }
        }
        tv_filling_right_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        tv_filling_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setContentTop(marTop: Float) {
        var contentLayoutParam = ll_filling_content.layoutParams
        // The value is truncated toward zero and used as a pixel height, e.g. 120.7f becomes 120.
        contentLayoutParam.height = marTop.toInt()
        // Assigning the params back asks for a new layout pass, so the new height shows on screen.
        ll_filling_content.layoutParams = contentLayoutParam
    }
}
