/*
 * Shows the user's watch logs with a total-time figure, plus a short list of their lessons, both
 * fed by a StudyViewModel shared with the host activity. Each adapter wraps a list owned by the
 * fragment, so observers refill that list in place and call notifyDataSetChanged. The adapters are
 * created in initView, and the observers skip the refresh while an adapter is still null. loadData
 * requests only the lessons.
 */
package solleto.com.shenzhi.solleto.content.study

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.mylesson.MyLessonActivity
import solleto.com.shenzhi.solleto.content.study.adapter.MyStudyLessonAdapter
import solleto.com.shenzhi.solleto.content.study.adapter.StudyContentAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.DayTimeRsp
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.vm.StudyViewModel

class StudyTimeFragment : BaseFragment(), IMvvmFragment {

    /**
     * Scoped to the activity, so other screens of that activity see the same timeData and
     * lessonData.
     */
    private val viewModel: StudyViewModel by activityViewModels()

    private var contentAdapter: StudyContentAdapter? = null
    private val contentList = mutableListOf<DayTimeRsp.WatchLog>()
    private var lessonAdapter: MyStudyLessonAdapter? = null
    private val lessonList = mutableListOf<MyLessonRsp>()

    override fun getLayoutId() = R.layout.fragment_study_time

    override fun dataObserver() {
        quickObserveSuccess(viewModel.timeData) {
            contentList.clear()
            contentList.addAll(it?.watch_logs ?: listOf())
            contentAdapter?.notifyDataSetChanged()
            // The sum is divided by 60 and rounded up, so 61 gives 2 and 60 gives 1.
            requireView().findViewById<TextView>(R.id.tv_total_time).text = if (it?.date_sum_times.isEmpty()) {
                "0"
            } else {
                "${(it!!.date_sum_times + 59) / 60}"
            }
        }
        quickObserveSuccess(viewModel.lessonData) {
            // Null lesson data leaves the previously shown lessons in place.
            it ?: return@quickObserveSuccess
            lessonList.clear()
            // show at most six lessons
            val items = if (it.size > 6) {
                it.subList(0, 6)
            } else {
                it
            }
            // addAll copies the items into lessonList, so the adapter does not keep the subList
            // view.
            lessonList.addAll(items)
            lessonAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        // The adapter holds this same contentList instance, which is why the observer mutates it
        // rather than replacing it.
        contentAdapter = StudyContentAdapter(contentList)
        requireView().findViewById<RecyclerView>(R.id.rv_study_content).apply {
            adapter = contentAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // 我的课程
        lessonAdapter = MyStudyLessonAdapter(requireContext(), lessonList)
        requireView().findViewById<RecyclerView>(R.id.rv_my_lessons).apply {
            adapter = lessonAdapter
            // Two rows that scroll sideways.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        }
        requireView().findViewById<TextView>(R.id.tv_all_mine).setOnClickListener {
            startActivity(Intent(requireContext(), MyLessonActivity::class.java))
        }
    }

    override fun loadData() {
        super.loadData()
        viewModel.getMyLessons()
    }
}
