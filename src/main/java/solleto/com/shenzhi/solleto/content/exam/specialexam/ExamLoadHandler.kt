/*
 * Turns a loaded exam response into the activity's pages. On success, the handler refills exams,
 * answers and frags in the same order, points the ViewPager2 at them, then starts the timer.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import androidx.viewpager2.widget.ViewPager2
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp

class ExamLoadHandler(private val activity: SpecialExamActivityOld) :
    (ExamingRsp?) -> Unit {
    override fun invoke(it: ExamingRsp?) {
        // A null or empty response ends the screen, so nothing below runs without questions.
        if (it == null || it.data.isEmpty()) {
            ToastUtil.showToast(activity, "暂无试题~")
            activity.finish()
            return
        }
        // Clearing first keeps a repeated load from appending duplicate pages.
        activity.exams.clear()
        activity.exams.addAll(it.data)
        activity.frags.clear()
        activity.answers.clear()
        activity.subId = it.sub_id
        // Index i ties exams, answers and frags together: answers[i] and frags[i] belong to
        // exams[i].
        activity.exams.forEachIndexed { i, data ->
            val answer = SpecialExamAnswerReq(data.answer, data.id, 3, i, data.score)
            activity.answers.add(answer)
            // Only the last digit of genre picks the page type. For example, genre 16 gives 6
            // (gap-filling), 13 gives 3 (single choice), and 4 falls to short answer.
            when (data.genre.rem(10)) {
                1 -> {//单选
                    activity.frags.add(SingleChoiceFragment.newInstance(data, answer))
                }
                2 -> {//多选
                    activity.frags.add(MultipleChoiceFragment.newInstance(data, answer))
                }
                3 -> {
                    activity.frags.add(SingleChoiceFragment.newInstance(data, answer))
                }
                6 -> {//填空
                    activity.frags.add(GapFillingFragment.newInstance(data, answer))
                }
                else -> {
                    activity.frags.add(ShortAnswerFragment.newInstance(data, answer))
                }
            }
        }

        activity.pageAdapter = ExamPagerAdapter(
            activity
        )
        activity.findViewById<ViewPager2>(R.id.vp_examing).adapter = activity.pageAdapter
        // A limit equal to the question count keeps every page alive, so answers on far pages
        // persist.
        activity.findViewById<ViewPager2>(R.id.vp_examing).offscreenPageLimit =
            activity.exams.size
        // Loading hides after 1 s, and the first timer tick follows 2 s later, about 3 s after
        // load.
        activity.findViewById<ViewPager2>(R.id.vp_examing).postDelayed({
            activity.hideLoading()
            activity.timeHandler.postDelayed(activity.timer, 2000)
        }, 1000)

    }

}
