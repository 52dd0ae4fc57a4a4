/*
 * Turns a loaded paper response into the pager's list of pages, or closes the screen when no exam
 * parts arrive. Each part becomes a guide page holding a copy of the part, followed by one page
 * per question. Each question page carries a SpecialExamAnswerReq seeded from that question, and
 * questionsCount totals the questions. After the adapter refresh, a delayed post hides loading and
 * queues the 0x58 timer message one second later.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.view.View
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp

class DataSuccessObserver(private val activity: PaperExamActivity) : (LastPaperExamRsp?) -> Unit {
    override fun invoke(it: LastPaperExamRsp?) {
        // A null response and an empty exam list both end here, so the else branch only runs with
        // at least one part.
        if (it?.exam.isNullOrEmpty()) {
            ToastUtil.showToast(activity, "获取试题失败~")
            activity.finish()
            return
        } else if (it != null) {
            activity.quesContent.clear()
            activity.quesContent.addAll(it.exam ?: listOf())
            activity.examList.clear()
            activity.questionsCount = 0
            // Each part gets a guide page followed by one page per question
            it.exam?.forEach { content ->
                activity.examList.add(
                    ExamBean(
                        isGuide = true,
                        guideBean = content.copy()
                    )
                )
                activity.questionsCount += content.answer.size
                // For example, a part with 3 questions gives them partIndex 0, 1 and 2, each with
                // partLength 3.
                content.answer.forEachIndexed { index, answer ->
                    answer.partIndex = index
                    answer.partLength = content.answer.size
                    activity.examList.add(
                        ExamBean(
                            answerData = SpecialExamAnswerReq(
                                list_id = answer.id,
                                answer = answer.answer,
                                key = answer.key,
                                score = answer.score
                            ),
                            examData = answer
                        )
                    )
                }
            }
            activity.exerciseAdapter?.notifyDataSetChanged()
        }
        activity.findViewById<View>(R.id.banner_paper_exam).postDelayed({
            activity.hideLoading()
            activity.timeHandler.sendEmptyMessageDelayed(0x58, 1000)
        }, 500)
    }
}
