/*
 * Shows a horizontal strip of study dates above two detail pages, one for time and one for number,
 * and reloads both pages for whichever day is selected. loadData asks the view model for dates.
 * dataObserver fills dateList, marks today and requests today's details. Tapping a date or the
 * back-to-today button moves the single check mark and requests details for that date.
 * currentDateStr carries the selected day into pull-to-refresh, and a radio group switches the
 * pager, which ignores swipes.
 */
package solleto.com.shenzhi.solleto.content.study

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ScreenUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.study.adapter.DateAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.StudyDateRsp
import solleto.com.shenzhi.solleto.utils.getDateString
import solleto.com.shenzhi.solleto.utils.getTodayStr
import solleto.com.shenzhi.solleto.utils.getWeekday
import solleto.com.shenzhi.solleto.utils.isToday
import solleto.com.shenzhi.solleto.vm.StudyViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * description: 学习记录页面
 */
class StudyFragment : BaseFragment() {
    /**
     * Scoped to the host activity through activityViewModels, so the instance belongs to the
     * activity rather than to this fragment.
     */
    private val viewModel by activityViewModels<StudyViewModel>()
    private var dateAdapter: DateAdapter? = null
    private val dateList = mutableListOf<StudyDateRsp>()
    /**
     * Date sent with each pull-to-refresh; it is set when the observer meets today and on each
     * date tap.
     */
    private var currentDateStr: String? = ""
    /**
     * Built once on first use, so the pager's createFragment hands back this same instance each
     * time.
     */
    private val timeFragment by lazy {
        StudyTimeFragment()
    }
    private val numberFragment by lazy {
        StudyNumberFragment()
    }
    /**
     * True when today lies right of the visible cells. scrollToPosition brings its target just
     * into view at the edge it moves toward, so scrolling forward to 33 or back to 27 leaves
     * today, at 30, three cells from that edge.
     */
    private var isLeftShow = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_study
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_study).run {
            setRefreshHeader(CommonHeader(requireContext()))
            setEnableLoadMore(false)
            setOnRefreshListener {
                // Refresh requests time, tests and number details for the selected day;
                // finishRefresh(1500) closes the header after a fixed 1.5 second delay, whether or
                // not the responses have arrived.
                viewModel.getDayTimeDetails(currentDateStr)
                viewModel.getMyAllTests()
                viewModel.getDayNumberDetails(currentDateStr)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_study).finishRefresh(1500)
            }
        }

        // Each date cell of the "back to today" button is a seventh of the screen width
        requireView().findViewById<TextView>(R.id.tv_back_today).layoutParams.also {
            it.width = (ScreenUtils.getScreenWidth() / 7.0).toInt()
            it.height = (ScreenUtils.getScreenWidth() / 7.0).toInt()
            requireView().findViewById<TextView>(R.id.tv_back_today).layoutParams = it
        }

        // Clears every check flag and then sets only pos, so exactly one date stays highlighted.
        dateAdapter = DateAdapter(dateList) { date, pos ->
            dateList.forEach { it.check = false }
            dateList[pos].check = true
            dateAdapter?.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tv_choosed_date).text =
                "${date.formatted_date} 星期${date.formatted_date.getWeekday()}"
            // Keeps three cells before the tapped one: tapping pos 10 scrolls to 7, while pos 0 to
            // 3 scroll to 0 to avoid a negative index.
            requireView().findViewById<RecyclerView>(R.id.rv_study_dates).scrollToPosition(if (pos > 3) pos - 3 else 0)
            currentDateStr = date.formatted_date
            viewModel.getDayTimeDetails(date.formatted_date)
            viewModel.getDayNumberDetails(date.formatted_date)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_study_dates).adapter = dateAdapter

        // Held in a local so the scroll listener can read the visible positions.
        val manager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_study_dates).layoutManager = manager
        // Today sits at index 30; show the "back to today" button once it scrolls out of view
        requireView().findViewById<RecyclerView>(R.id.rv_study_dates)
            .setOnScrollChangeListener { _, _, _, _, _ ->
                if (manager.findFirstCompletelyVisibleItemPosition() > 30) {
                    // Even the first fully visible item is past 30, so today is off the left edge.
                    isLeftShow = false
                    requireView().findViewById<TextView>(R.id.tv_back_today).visibility =
                        View.VISIBLE
                } else if (manager.findLastCompletelyVisibleItemPosition() < 30) {
                    // Even the last fully visible item is before 30, so today is off the right
                    // edge.
                    isLeftShow = true
                    requireView().findViewById<TextView>(R.id.tv_back_today).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_back_today).visibility = View.GONE
                }
            }

        requireView().findViewById<TextView>(R.id.tv_back_today).setOnClickListener {
            dateList.forEach { it.check = false }
            // Assumes today is index 30, matching the 30-day lead in loadData; a list shorter than
            // 31 items makes this index throw.
            dateList[30].check = true
            dateAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rv_study_dates)
                .scrollToPosition(if (isLeftShow) 33 else 27)
            viewModel.getDayTimeDetails(getTodayStr())
            viewModel.getDayNumberDetails(getTodayStr())
        }

        // Both pages stay alive, and swipes are off, so only the radio group changes the page.
        requireView().findViewById<ViewPager2>(R.id.vp_study).offscreenPageLimit = 2
        requireView().findViewById<ViewPager2>(R.id.vp_study).isUserInputEnabled = false
        requireView().findViewById<ViewPager2>(R.id.vp_study).adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return 2
                }

                override fun createFragment(position: Int): Fragment {
                    return if (position == 0) {
                        timeFragment
                    } else {
                        numberFragment
                    }
                }
            }

        requireView().findViewById<RadioGroup>(R.id.rg_study)
            .setOnCheckedChangeListener { _, checkedId ->
                if (checkedId == R.id.rb_study_times) {
                    requireView().findViewById<ViewPager2>(R.id.vp_study).setCurrentItem(0)
                } else {
                    requireView().findViewById<ViewPager2>(R.id.vp_study).setCurrentItem(1)
                }
            }
        // Checking in code fires the listener above, which opens page 0 at start.
        requireView().findViewById<RadioGroup>(R.id.rg_study).check(R.id.rb_study_times)

        requireView().findViewById<TextView>(R.id.tv_more_logs).setOnClickListener {
            startActivity(Intent(requireContext(), StudyCalendarActivity::class.java))
        }
    }

    override fun loadData() {
        super.loadData()
        // Requests dates from getDateString(-30) through getDateString(7), which is why index 30
        // is treated as today elsewhere.
        viewModel.getLearnDates(getDateString(-30), getDateString(7))
    }

    override fun dataObserver() {
        viewModel.datesData.quickObserveSuccess {
            // The list is rebuilt from scratch on each successful response.
            dateList.clear()
            // Ends an active pull-to-refresh as soon as the dates arrive.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_study).isRefreshing) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_study).finishRefresh()
            }
            it?.forEach { date ->
                if (date.formatted_date.isToday()) {
                    currentDateStr = date.formatted_date
                    viewModel.getDayTimeDetails(date.formatted_date)
                    viewModel.getDayNumberDetails(date.formatted_date)
                    requireView().findViewById<TextView>(R.id.tv_choosed_date).text =
                        "${date.formatted_date} 星期${date.formatted_date.getWeekday()}"
                }
                // Only today is checked, so a reload moves the selection back to today even after
                // another date was picked.
                date.check = date.formatted_date.isToday()
                dateList.add(date)
            }
            dateAdapter?.notifyDataSetChanged()
            // Scrolls to 27, the same start the back-to-today button uses, so today shows three
            // cells from the left edge; lists of 27 items or fewer are not scrolled.
            if (dateList.size > 27) requireView().findViewById<RecyclerView>(R.id.rv_study_dates)
                .scrollToPosition(27)
        }
    }
}
