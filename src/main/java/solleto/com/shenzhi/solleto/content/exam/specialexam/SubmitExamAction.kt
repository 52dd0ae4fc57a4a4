/*
 * Runs as the confirm button's listener and ignores the clicked view. It submits with the same
 * arguments as SubmitCheck's direct path, then shows loading.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.view.View
import solleto.com.shenzhi.solleto.cache.UserCache

class SubmitExamAction(private val activity: SpecialExamActivityOld) : (View) -> Unit {
    override fun invoke(p1: View) {
        activity.viewModel.submitAnswer(
            activity.type, activity.subId, activity.curTime, activity.answers, cateId = UserCache.curSubCate?.id
        )
        activity.showLoading()
    }

}
