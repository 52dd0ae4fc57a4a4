/*
 * Sends the received text as a correction or note for the question at pos, then shows loading.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

class CorrectionSubmitAction(private val activity: PaperExamActivity, private val pos: Int) :
    (String) -> Unit {
    override fun invoke(it: String) {
        activity.examModel.setCorrectionOrNote(activity.examList[pos].examData.id, it)
        activity.showLoading()
    }
}
