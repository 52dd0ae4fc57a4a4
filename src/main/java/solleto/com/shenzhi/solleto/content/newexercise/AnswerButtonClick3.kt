/*
 * Handles a click on a multiple-choice question's action button. The button's current label
 * decides between submitting the answer and showing the analysis, only showing the analysis, or
 * asking the adapter for the next question.
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.content.newexam.ExamBean

internal class AnswerButtonClick3(
    private val holder: RecyclerView.ViewHolder,
    private val data: ExamBean,
    private val adapter: ExerciseAdapter,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        // The cast throws ClassCastException if this handler is attached to any other holder type.
        val h = holder as MultipleChoiceViewHolder
        // The button's current label decides what a click does
        when (h.getTvExamNext().text.toString()) {
            "确定" -> {
                // showAnalysis is set before notifyItemChanged so that the rebind at this position
                // shows the analysis.
                data.showAnalysis = true
                // The safe call skips goNext when the adapter has none set.
                adapter.goNext?.invoke(false,data.answerData)
                adapter.notifyItemChanged(position)
            }

            "看解析" -> {
                data.showAnalysis=true
                adapter.notifyItemChanged(position)
            }
            "下一题" -> {
                // A label matching none of the three cases makes the click do nothing.
                adapter.nextClick?.invoke()
            }
        }
    }

}
