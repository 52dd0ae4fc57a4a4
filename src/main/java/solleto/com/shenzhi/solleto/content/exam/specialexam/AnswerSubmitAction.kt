/*
 * Saves the given text as a note on the current page's question, tagged with the activity's type.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

class AnswerSubmitAction(private val activity: SpecialExamActivityOld) :
    (String) -> Unit {
    override fun invoke(it: String) {
        activity.viewModel.addNote(
            activity.curFragment!!.examData.id,
            activity.type,
            it
        )
    }
}
