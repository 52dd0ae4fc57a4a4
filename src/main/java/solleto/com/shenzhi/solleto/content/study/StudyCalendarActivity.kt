/*
 * Shows a monthly study calendar in a horizontal pager, with two fragments below it for the chosen
 * day's study time and practice-question details. initView builds month pages keyed
 * "year-zeroBasedMonth", running from January of last year to two months after the current one,
 * and opens on the current month. Selecting a page requests that month's learn dates only while
 * the page holds none. dataObserver files each dates reply under the page whose month matches its
 * first date. Tapping a day updates the header, requests that day's details and moves the single
 * check mark to the tapped cell.
 */
package solleto.com.shenzhi.solleto.content.study

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_study_calendar.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.study.adapter.MonthData
import solleto.com.shenzhi.solleto.content.study.adapter.MonthDateAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.StudyDateRsp
import solleto.com.shenzhi.solleto.utils.getTodayStr
import solleto.com.shenzhi.solleto.utils.getWeekStr
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.isToday
import solleto.com.shenzhi.solleto.vm.StudyViewModel

class StudyCalendarActivity : BaseActivity() {

    @BindViewModel
    lateinit var viewModel: StudyViewModel
    /**
     * Index of the month page now shown, kept by the page callback and used by the day-tap handler
     * to find the tapped cell.
     */
    private var curMonthPosition: Int = 0

    private val timeFragment: StudyLogTimeFragment by lazy { StudyLogTimeFragment() }
    private val numberFragment: StudyLogNumberFragment by lazy { StudyLogNumberFragment() }
    /**
     * One entry per month page, shared by the pager adapter, the page callback and the dates
     * observer.
     */
    val monthList = ArrayList<MonthData>()

    override var barColor: Int = R.color.color_3c7bfc

    override var isDarkFont = false

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val month = calendar[Calendar.MONTH]
        val year = calendar[Calendar.YEAR]
        base_title.setTitleText("学习日历/$year-${month + 1}")

        tv_show_date.text = "${(month + 1)}月${
            calendar[Calendar.DAY_OF_MONTH]
        }日 ${
            getWeekStr(
                year,
                month,
                calendar[Calendar.DAY_OF_MONTH]
            )
        }"
        monthList.clear()
        // Worked case: with the current month at zero-based 5, there are 20 pages, 12 for last
        // year and 8 for this year (months 0 to 7). Next-year pages appear only when month is 10
        // or more.
        val page = 15 + month
        for (i in 0 until page) {
            when (i) {
                in 0 until 12 -> {
                    //去年
                    monthList.add(MonthData("${(year - 1)}-$i"))
                }
                in 12 until 24 -> {
                    monthList.add(MonthData("$year-${i - 12}"))
                }
                else -> {
                    monthList.add(MonthData("${(year + 1)}-${i - 24}"))
                }
            }
        }

        vp_months.apply {
            // The callback gets a tapped entry and its index inside the current page's dates list,
            // blank padding included.
            adapter = MonthDateAdapter(this@StudyCalendarActivity, monthList) { rsp, index ->
                val date = rsp.formatted_date!!

                val dateParts = date.split("-")
                tv_show_date.text =
                    "${dateParts[1]}月${dateParts[2]}日 ${
                        getWeekStr(
                            dateParts[0].toInt(),
                            dateParts[1].toInt() - 1,
                            dateParts[2].toInt()
                        )
                    }"
                viewModel.getDayTimeDetails(date)
                viewModel.getDayNumberDetails(date)
                // Unchecks every day on every page, so only one day in the whole calendar stays
                // checked.
                for (monthData in monthList)
                    monthData.dates.forEach {
                        it.check = false
                    }
                monthList[curMonthPosition].dates[index].check = true
                vp_months.adapter?.notifyDataSetChanged()
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    curMonthPosition = position
                    val dateParts = monthList[position].date.split("-")
                    val year = dateParts[0].toInt()
                    val month = dateParts[1].toInt()
                    // The stored month is zero-based, so one is added for display.
                    base_title.setTitleText("学习日历/${year}-${month + 1}")
                    // Dates are fetched once per month; a page that already holds dates is only
                    // redrawn.
                    if (monthList[position].dates.isEmpty()) {
                        val calendar = Calendar.getInstance()
                        // The day is set to 1 before year and month so getActualMaximum returns
                        // that month's length, used as the last day of the requested range.
                        calendar.set(Calendar.DAY_OF_MONTH, 1)
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        val day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                        viewModel.getLearnDates("$year-${month + 1}-1", "$year-${month + 1}-$day")
                    } else {
                        vp_months.adapter?.notifyItemChanged(curMonthPosition)
                    }
                }
            })
            // The last page is two months ahead, so size - 3 is the current month's page.
            setCurrentItem(monthList.size - 3, false)
        }

        // Keeps both fragments alive. Swiping is disabled, so only the radio group switches pages.
        vp_study.offscreenPageLimit = 2
        vp_study.isUserInputEnabled = false

        vp_study.adapter = object : FragmentStateAdapter(this) {
            // Returns the same lazily built instances each time instead of fresh fragments.
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        timeFragment
                    }
                    else -> {
                        numberFragment
                    }
                }
            }

            override fun getItemCount(): Int {
                return 2
            }
        }
        rg_study.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_study_times_log) {
                vp_study.setCurrentItem(0)
            } else {
                vp_study.setCurrentItem(1)
            }
        }
        // Checking the button fires the listener above, so the page starts on the time log.
        rg_study.check(R.id.rb_study_times_log)
    }

    override fun getLayoutId() = R.layout.activity_study_calendar


    override fun initData() {
        // Loads today's details so the fragments have data before any day is tapped.
        viewModel.getDayTimeDetails(getTodayStr())
        viewModel.getDayNumberDetails(getTodayStr())
    }

    override fun dataObserver() {
        quickObserveSuccess(viewModel.datesData) {
            if (it.isNullOrEmpty()) {
                return@quickObserveSuccess
            }
            val formattedDate = it[0].formatted_date
            if (formattedDate.isNullOrEmpty())
                return@quickObserveSuccess
            // The reply is stored under the page whose month matches its first date, and it
            // replaces that page's dates.
            val dateParts = formattedDate.split("-")
            // The month part is turned back to zero-based to match page keys, so a first date with
            // month "03" maps to a key ending in "-2".
            val pos = monthList.indexOfFirst { m ->
                m.date == "${dateParts[0].toInt()}-${dateParts[1].toInt() - 1}"
            }
            if (pos < 0)
                return@quickObserveSuccess
            monthList[pos].dates.clear()
            //添加空位
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, dateParts[0].toInt())
            calendar.set(Calendar.MONTH, dateParts[1].toInt() - 1)
            calendar.set(
                Calendar.DAY_OF_MONTH,
                dateParts[2].toInt()
            )
            // DAY_OF_WEEK counts Sunday as 1. DAY_OF_WEEK - 1 blank entries push the first date
            // into its weekday column, for example three blanks for a Wednesday. The padding uses
            // the first returned date, not the first of the month.
            val week = calendar.get(Calendar.DAY_OF_WEEK)
            repeat((0 until week - 1).count()) {
                monthList[pos].dates.add(StudyDateRsp())
            }
            it.forEach { rsp ->
                rsp.check = rsp.formatted_date.isToday()
                monthList[pos].dates.add(rsp)
            }
            vp_months.adapter?.notifyItemChanged(pos)
        }
        quickObserveSuccess(viewModel.numberData) { rsp ->
            if (rsp?.sum_res.isEmpty()) {
                rb_study_numbers_log.text = "练题数"
                return@quickObserveSuccess
            }
            val count = rsp?.sum_res ?: 0
            // Counts of 100 or more are shown as "99+".
            rb_study_numbers_log.text = "练题数(${
                if (count < 100) {
                    count
                } else {
                    "99+"
                }
            })"
        }
    }
}
