/*
 * Shows a study time log from the activity-scoped StudyViewModel's timeData, as a list of watch
 * logs and a total-time label. The adapter built in initView wraps the same contentList that each
 * successful result refills in place.
 */
package solleto.com.shenzhi.solleto.content.study

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_study_time_log.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.study.adapter.StudyContentAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.DayTimeRsp
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.vm.StudyViewModel

/*
*  学习时间轴
* */
class StudyLogTimeFragment : BaseFragment(), IMvvmFragment {
    private val viewModel by activityViewModels<StudyViewModel>()
    /**
     * The adapter holds this exact list, so updates clear and refill it rather than replace it.
     */
    private val contentList = ArrayList<DayTimeRsp.WatchLog>()
    private var contentAdapter: StudyContentAdapter? = null

    override fun getLayoutId() = R.layout.fragment_study_time_log

    override fun initView() {
        contentAdapter = StudyContentAdapter(contentList)
        rv_study_content.adapter = contentAdapter
        rv_study_content.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun dataObserver() {
        viewModel.timeData.quickObserveSuccess {
            contentList.clear()
            // A null result or null watch_logs leaves the list empty.
            contentList.addAll(it?.watch_logs ?: emptyList())
            // The total seconds are rounded up to whole minutes, e.g. 61 seconds gives (61+59)/60
            // = 2.
            contentAdapter?.notifyDataSetChanged()

             // 学习总时长(秒转分钟)
            tv_total_time.text = if(it?.date_sum_times.isEmpty()) "0"
            else ((it!!.date_sum_times +59)/60).toString()
        }
    }

}
