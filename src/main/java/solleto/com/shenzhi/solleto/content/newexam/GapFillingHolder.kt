/*
 * A RecyclerView view holder for a gap-filling question page: it looks up its child views once
 * when constructed and exposes them as mutable properties for an adapter to fill. settingSize
 * applies one sp text size to the material, title, right-answer and analysis text. It also resizes
 * the text children of the rich-text title, so it should run after that title's content is set.
 * setContentTop sets the content container's height in pixels.
 */
package solleto.com.shenzhi.solleto.content.newexam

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

class GapFillingHolder(view:View) :RecyclerView.ViewHolder(view) {
    var nsv_filling_material = view.findViewById<NestedScrollView>(R.id.nsv_filling_material)
    var tv_filling_material = view.findViewById<TextView>(R.id.tv_filling_material)
    var rv_filling_material_imgs = view.findViewById<RecyclerView>(R.id.rv_filling_material_imgs)
    var ll_filling_content = view.findViewById<LinearLayout>(R.id.ll_filling_content)
    var ll_filling_drag = view.findViewById<LinearLayout>(R.id.ll_filling_drag)
    var frt_filling_title = view.findViewById<FlexibleRichTextView>(R.id.frt_filling_title)
    var tv_filling_title = view.findViewById<TextView>(R.id.tv_filling_title)
    var rv_filling_answer  = view.findViewById<RecyclerView>(R.id.rv_filling_answer)
    var ll_filling_for_answer  = view.findViewById<LinearLayout>(R.id.ll_filling_for_answer)
    var tv_filling_right_answer = view.findViewById<TextView>(R.id.tv_filling_right_answer)
    var tv_error_correction =view.findViewById<TextView>(R.id.tv_error_correction)
    var tv_filling_analysis  = view.findViewById<TextView>(R.id.tv_filling_analysis)
    var web_filling_analysis = view.findViewById<MyWebView>(R.id.web_filling_analysis)
    var tv_filling_exam_point  = view.findViewById<TextView>(R.id.tv_filling_exam_point)
    var tv_filling_exam_from  = view.findViewById<TextView>(R.id.tv_filling_exam_from)
    var tv_filling_add_note  = view.findViewById<TextView>(R.id.tv_filling_add_note)
    var rv_filling_notes  = view.findViewById<RecyclerView>(R.id.rv_filling_notes)

    /**
     * size is read as sp. The error-correction, exam-point, exam-from and add-note text views are
     * left at their own sizes.
     */
    fun settingSize(size: Float) {

        tv_filling_material.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            size
        )
        tv_filling_title.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            size
        )
        // Rich text renders its parts as child views; resize the text ones
        for (i in 0 until frt_filling_title.childCount) {
            // Only children present at call time are checked, so views the rich text adds later
            // keep their old size and spacing.
            if (frt_filling_title[i] is TextView) {
                (frt_filling_title[i] as TextView).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    size
                )
                (frt_filling_title[i] as TextView).setLineSpacing(
                    5f * Resources.getSystem().displayMetrics.density,
                    1f
                )
            }
        }

        tv_filling_right_answer.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            size
        )
        tv_filling_analysis.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            size
        )
    }

    /**
     * marTop becomes the container's height in pixels, cut by toInt, so 120.9f gives 120.
     */
    fun setContentTop(marTop: Float) {
        val p = ll_filling_content.layoutParams
        p.height = marTop.toInt()
        // Assigning the params back makes the view lay itself out again; changing the height field
        // alone would not.
        ll_filling_content.layoutParams = p
    }
}
