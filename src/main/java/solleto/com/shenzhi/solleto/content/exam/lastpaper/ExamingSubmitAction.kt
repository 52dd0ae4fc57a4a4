/*
 * Adds the received text as a note on the question at pos, passing 4 and paperId as subId, then
 * shows loading.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

class ExamingSubmitAction(private val activity: PaperExamActivity, private val pos: Int) :
    (String) -> Unit {
    override fun invoke(it: String) {
        activity.examModel.addNote(
            activity.examList[pos].examData.id,
            4,
            it,
            subId = activity.paperId
        )
        activity.showLoading()
    }
}
