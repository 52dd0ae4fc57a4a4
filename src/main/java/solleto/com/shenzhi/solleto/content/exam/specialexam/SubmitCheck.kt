/*
 * Checks the answers before submitting. With none answered, it only shows a toast. With all
 * answered, it submits directly. Otherwise it asks for confirmation first.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.dialog.TipDialog

class SubmitCheck(private val activity: SpecialExamActivityOld) : () -> Unit {
    override fun invoke() {
        // Despite the name, this holds answers whose is_right is not 3, which are treated as
        // answered.
        val wrongList = activity.answers.filter { it.is_right != 3 }
        if (wrongList.isEmpty()) {
            ToastUtil.showToast(activity,"不能交白卷哦~")
            return
        }
        // Every question answered, so submission needs no confirmation.
        if (wrongList.size == activity.answers.size) {//全答完了
            activity.viewModel.submitAnswer(
                activity.type,
                activity.subId,
                activity.curTime,
                activity.answers,
                cateId = UserCache.curSubCate?.id
            )
            activity.showLoading()
        } else {
            // The dialog is built once and reused, and its confirm button runs SubmitExamAction.
            if (activity.tipDialog == null) {
                activity.tipDialog = TipDialog(activity)
                    .setOnConfirmListener(SubmitExamAction(activity))
            }
            // For example, with 10 answers and 7 answered, the dialog reports 3 unanswered.
            activity.tipDialog?.setContent("你还有${activity.answers.size - wrongList.size}道题没有答，是否提交？")
            activity.tipDialog?.show()
        }
    }


}
