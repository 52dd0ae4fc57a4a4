/*
 * Shows the user's study statistics and the entry points into the exercise screens. Two success
 * observers on a view model shared with the host activity fill the layout with an accuracy summary
 * and per-category counts. initView builds the history list and the click targets, and loadData
 * asks the view model for data. Most entries open their screen only when UserCache reports a
 * login; otherwise they show a toast and open LoginActivity. The special-exam entry instead posts
 * a tab change on the event bus.
 */
package solleto.com.shenzhi.solleto.content.study

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.currentaffairs.CurAffairsListAty
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeListActivity
import solleto.com.shenzhi.solleto.content.exam.lastpaper.ExamPaperListAty
import solleto.com.shenzhi.solleto.content.exam.mock.MockListActivity
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.content.study.adapter.TestContentAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.MyAllTestRsp
import solleto.com.shenzhi.solleto.response.MyTestRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.StudyViewModel
import solleto.com.shenzhi.solleto.widget.CircleProgressBar

class StudyNumberFragment : BaseFragment(), IMvvmFragment {
    /**
     * Scoped to the host activity, so other fragments of the same activity see the same instance
     * and its data.
     */
    private val viewModel: StudyViewModel by activityViewModels()

    /**
     * The adapter keeps this exact list, so updates must clear and refill it in place; assigning a
     * new list would leave the adapter showing stale rows.
     */
    private val testList = mutableListOf<MyTestRsp.AnswerRe>()
    /**
     * Null until initView runs, which is why the observer calls it with a safe call.
     */
    private var testAdapter: TestContentAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_study_number

    /**
     * Every lookup here uses view!!, so these callbacks must only run while the fragment's view
     * exists.
     */
    override fun dataObserver() {
        viewModel.numberData.quickObserveSuccess {
            it?.let {
                // correct is treated as a fraction, for example 0.756, which gives progress 75.6.
                view!!.findViewById<CircleProgressBar>(R.id.circle_progress).setProgress(
                    (it.correct * 100).toFloat())
                // toInt truncates, so 0.756 shows as "75%" while the ring shows 75.6.
                view!!.findViewById<TextView>(R.id.tv_right_percent).text =
                    "${(it.correct * 100).toInt()}%"
                view!!.findViewById<TextView>(R.id.tv_total_number).text = "${it.sum_res}"
                testList.clear()
                // A null answer_res empties the history list instead of keeping the previous rows.
                testList.addAll(it.answer_res ?: emptyList())
                // If initView has not built the adapter yet, this is skipped; the adapter then
                // starts from the already refilled list.
                testAdapter?.notifyDataSetChanged()
            }
        }
        viewModel.testData.quickObserveSuccess {
            it?.let {
                // Each count is interpolated as is, so a null field would show as the text "null".
                view!!.findViewById<TextView>(R.id.tv_wrong_number).text = "${it.wrong_num}"
                view!!.findViewById<TextView>(R.id.tv_note_number).text = "${it.note_num}"
                view!!.findViewById<TextView>(R.id.tv_collect_number).text = "${it.collect_num}"

                // The remaining labels wrap each count in a fixed prefix and a unit suffix.
                view!!.findViewById<TextView>(R.id.tv_special_test_count).text = "共${it.specialized_exercises}题"
                view!!.findViewById<TextView>(R.id.tv_previous_exams_count).text = "共${it.historical_true_questions}套"
                view!!.findViewById<TextView>(R.id.tv_current_events_count).text = "共${it.current_affairs_quizzes}套"
                view!!.findViewById<TextView>(R.id.tv_mock_match_count).text = "共${it.model_exam_competition}套"
                view!!.findViewById<TextView>(R.id.tv_exam_gufen_count).text = "共${it.exam_score_estimation}套"
            }
        }
    }

    override fun initView() {
        testAdapter = TestContentAdapter(testList)
        view!!.findViewById<RecyclerView>(R.id.rv_test_history).let {
            it.adapter = testAdapter
            it.layoutManager = LinearLayoutManager(requireContext())
        }
        // Needs no login; it only posts tab index 0 on the "home_tab_change" channel for whatever
        // listens there.
        view!!.findViewById<RelativeLayout>(R.id.rl_go_special_exam).setOnClick {
            LiveEventBus.get<Int>("home_tab_change").post(0)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_go_last_paper_list).setOnClick {
            // The login check runs at click time, so logging in later enables the entry without
            // rebuilding the view.
            if (UserCache.isLogin()) {
                val intent = Intent(context, ExamPaperListAty::class.java)
                activity?.startActivity(intent)
            } else {
                ToastUtil.showToast(this@StudyNumberFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_go_affairs_list).setOnClick {
            if (UserCache.isLogin()) {
                val intent = Intent(context, CurAffairsListAty::class.java)
                activity?.startActivity(intent)
            } else {
                ToastUtil.showToast(this@StudyNumberFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_go_mock_list).setOnClick {
            if (UserCache.isLogin()) {
                val intent = Intent(context, MockListActivity::class.java)
                activity?.startActivity(intent)
            } else {
                ToastUtil.showToast(this@StudyNumberFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_go_gauge_list).setOnClick {
            if (UserCache.isLogin()) {
                val intent = Intent(context, GaugeListActivity::class.java)
                activity?.startActivity(intent)
            } else {
                ToastUtil.showToast(this@StudyNumberFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_go_random_exam).setOnClick {
            if (UserCache.isLogin()) {
                // Passes "type" = 2 to ExerciseActivity as an extra; this is the only entry that
                // sends arguments.
                val pairs = arrayOf<Pair<String, Any?>>("type" to 2)
                val intent = Intent(context, ExerciseActivity::class.java)
                // Copies the pairs into the intent's extras
                IntentHelper.fillIntentArguments(intent, pairs)
                activity?.startActivity(intent)
            } else {
                ToastUtil.showToast(this@StudyNumberFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
            }
        }
    }

    override fun loadData() {
        // Runs the base class's loading first, then requests the tests data that the observers
        // above render.
        super.loadData()
        viewModel.getMyAllTests()
    }
}
