/*
 * Shows a test summary from the activity-scoped StudyViewModel. initView binds the RecyclerView to
 * an adapter given testList. dataObserver then fills the progress circle, percentage and total,
 * and refills testList in place before notifying the adapter.
 */
package solleto.com.shenzhi.solleto.content.study

import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.study.adapter.TestContentAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.MyTestRsp
import solleto.com.shenzhi.solleto.vm.StudyViewModel
import solleto.com.shenzhi.solleto.widget.CircleProgressBar

class StudyLogNumberFragment : BaseFragment(), IMvvmFragment {
    /**
     * Scoped to the host activity, so this fragment gets the same StudyViewModel instance as other
     * fragments there.
     */
    private val viewModel: StudyViewModel by activityViewModels()
    private val testList: MutableList<MyTestRsp.AnswerRe> = mutableListOf<MyTestRsp.AnswerRe>()
    private var testAdapter: TestContentAdapter? = null
    override fun getLayoutId(): Int = R.layout.fragment_study_number_log

    override fun initView() {
        testAdapter = TestContentAdapter(testList)
        requireView().findViewById<RecyclerView>(R.id.rv_test_history).adapter = testAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_test_history).layoutManager = LinearLayoutManager(requireContext())

    }

    override fun dataObserver() = quickObserveSuccess(viewModel.numberData){
        run {
            // A null value leaves the previous display unchanged.
            it?.let { it ->
                requireView().findViewById<CircleProgressBar>(R.id.circle_progress).setProgress((it.correct * 100).toFloat() )
                // toInt truncates, so 0.856 shows "85%", not "86%".
                requireView().findViewById<TextView>(R.id.tv_right_percent).text = ((it.correct * 100).toInt()).toString() + "%"
                requireView().findViewById<TextView>(R.id.tv_total_number).text =   it.sum_res.toString()
                testList.clear()
                // A null answer_res empties the list.
                testList.addAll(it.answer_res ?: listOf())
                // This is skipped if initView has not yet created the adapter.
                testAdapter?.notifyDataSetChanged()
            }
        }
    }

}
