/*
 * Click handler that submits the answers from every page that is not a guide, along with the
 * elapsed time and the paper and category ids, then shows loading.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.view.View

class AnswerSheetSubmitAction(private val activity: PaperExamActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.examModel.submitAnswer(
            3,
            0,
            activity.curTime,
            activity.examList.filter { !it.isGuide }.map { it.answerData },
            activity.paperId,
            activity.cateId
        )
        activity.showLoading()
    }
}
