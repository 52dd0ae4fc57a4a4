/*
 * Runs whenever one blank's text changes. It stores that text, copies every blank into fillAnswers
 * and joins them into user_answer. It then grades the result and relabels the action button to
 * match.
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.content.newexam.ExamBean

internal class InputAnswerChange(
    private val inputs: MutableList<String>,
    private val data: ExamBean, private val holder: RecyclerView.ViewHolder
) : (String, Int) -> Unit {
    override fun invoke(str: String, i: Int) {
        // i must be a valid index into inputs, otherwise this throws IndexOutOfBoundsException.
        inputs[i] = str
        data.fillAnswers.clear()
        data.fillAnswers.addAll(inputs)
        // Blanks "a", "" and "c" join to "a,,c", so an empty blank keeps its slot.
        var joined = ""
        data.fillAnswers.forEachIndexed { index, s ->
            joined += if (index == 0) s else ",$s"
        }
        data.answerData.user_answer = joined
        val h = holder as GapFillingHolder2
        val button: TextView = h.tv_exam_next
        // Nothing filled in yet: offer the analysis instead of submitting
        button.text=if (data.fillAnswers.all { it.isEmpty() }){
            // When every blank is empty, is_right is 3 and the button label is "看解析".
            data.answerData.is_right = 3
            "看解析"
        }else {
            // The grade is an exact whole-string match against answer, so order and spacing count.
            data.answerData.is_right = if (data.answerData.user_answer == data.answerData.answer) {
                1
            } else {
                2
            }
            "确定"
        }
    }

}
