/*
 * Shows one mock exam, chosen by the "mock_id" intent extra, and lets the user sign up, enter the
 * exam or buy it, depending on its enrollment status and purchase state. initData requests the
 * details from MockViewModel. The detail observer in dataObserver fills the countdown digits, the
 * question-type list, the description and the button handlers. The sign-up observer shows a dialog
 * and requests the details again, so the screen is rebuilt through the same detail path. typeList
 * is shared with the QuestionTypeAdapter built in initView, so it is changed in place and then the
 * adapter is notified.
 */
package solleto.com.shenzhi.solleto.content.exam.mock

import android.content.Intent
import android.text.Html
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_mock_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.QuestionTypeAdapter
import solleto.com.shenzhi.solleto.content.exam.lastpaper.GaugeMockExamActivity
import solleto.com.shenzhi.solleto.content.order.CreateOrderAty
import solleto.com.shenzhi.solleto.dialog.SignSuccessDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.MockCate
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.toFormatDuration
import solleto.com.shenzhi.solleto.vm.MockViewModel

class MockDetailActivity : BaseActivity() {

    /**
     * Stays 0 when the intent carries no "mock_id" extra; 0 is still sent to the view model.
     */
    private var mockId: Int = 0
    private var typeAdapter: QuestionTypeAdapter? = null
    /**
     * This same list instance is handed to the adapter, so it must be cleared and refilled, never
     * reassigned.
     */
    private val typeList = mutableListOf<MockCate>()
    private var examTime: Long = 0//模考开始时间戳

    @BindViewModel
    lateinit var vModel: MockViewModel

    override fun dataObserver() {
        // Runs on every successful detail result; a null result leaves the screen unchanged apart
        // from hiding the loading indicator.
        quickObserveSuccess(vModel.mockDetailData) {
            hideLoading()

            if (it != null) {
                examTime = it.spent_time
                when (it.enroll_status) {
                    1 -> {
                        //未报名
                        val currentTime = System.currentTimeMillis() / 1000
                        // Seconds from now until spent_time, because currentTimeMillis is divided
                        // down to seconds. For example, 90061 gives day 1, hour (90061-86400)/3600
                        // = 1, and minute 90061%3600/60+1 = 2, so the minute is always rounded up
                        // by one.
                        val leftTime = it.spent_time - currentTime
                        val day = leftTime / (24 * 60 * 60)
                        val hour = (leftTime - day * 24 * 60 * 60) / (60 * 60)
                        val minute = leftTime % (60 * 60) / 60 + 1

                        // Each value is shown as a tens digit and a ones digit in separate text
                        // views.
                        tv_ten_day.text = "${day / 10}"
                        tv_one_day.text = "${day % 10}"
                        tv_ten_hour.text = "${hour / 10}"
                        tv_one_hour.text = "${hour % 10}"
                        tv_ten_min.text = "${minute / 10}"
                        tv_one_min.text = "${minute % 10}"


                        //显示立即报名
                        tv_join_mock.text = "我要报名"
                        // Only sends the sign-up request; the UI changes happen later in the
                        // signMockData observer.
                        tv_join_mock.setOnClick {
                            vModel.signMock(mockId)
                            showLoading()
                        }

                        //禁用闹钟
                        switch_clock.isChecked = false
                        // The alarm switch is unchecked and locked until the user has enrolled.
                        switch_clock.isEnabled = false
                    }

                    2 -> {
                        //开始之前
                        val currentTime = System.currentTimeMillis() / 1000
                        // Same countdown arithmetic as the not-enrolled branch, including the
                        // minute rounded up.
                        val leftTime = it.spent_time - currentTime
                        val day = leftTime / (24 * 60 * 60)
                        val hour = (leftTime - day * 24 * 60 * 60) / (60 * 60)
                        val minute = leftTime % (60 * 60) / 60 + 1

                        tv_ten_day.text = "${day / 10}"
                        tv_one_day.text = "${day % 10}"
                        tv_ten_hour.text = "${hour / 10}"
                        tv_one_hour.text = "${hour % 10}"
                        tv_ten_min.text = "${minute / 10}"
                        tv_one_min.text = "${minute % 10}"


                        //显示已报名
                        tv_join_mock.text = "已报名，等待考试开始"
                        tv_join_mock.setTextColor(ContextCompat.getColor(this@MockDetailActivity, R.color.color_3c7bfc))
                        tv_join_mock.setBackgroundResource(R.drawable.bg_f2f7ff_r25)
                        // The empty handler replaces any earlier sign-up click, so the button does
                        // nothing while waiting.
                        tv_join_mock.setOnClick { }

                        //开启闹钟
                        switch_clock.isEnabled = true
                    }

                    3 -> {
                        //正在进行中
                        ll_begin_mock.visibility = View.GONE
                        ll_running_mock.visibility = View.VISIBLE
                        tv_running_des.text = Html.fromHtml("点击<font color='#3c7bfc'>开始模考</font>，进入考场")

                        //禁用闹钟
                        switch_clock.isChecked = false
                        switch_clock.isEnabled = false

                        // The lambda captures this result's detail object, so the exam opens with
                        // its ques_id and id. cate_id is null when UserCache.curSubCate is null.
                        tv_join_mock.setOnClick { _ ->
                            val intent = Intent(this@MockDetailActivity, GaugeMockExamActivity::class.java)
                            IntentHelper.fillIntentArguments(
                                intent, arrayOf<Pair<String, Any?>>(
                                    "cate_id" to UserCache.curSubCate?.id,
                                    "paper_id" to it.ques_id,
                                    "type" to 7,
                                    "mock_id" to it.id
                                )
                            )
                            startActivity(intent)
                        }

                    }

                    // Finished states 4 and 5 share one branch and open the same exam screen with
                    // type 7 as the running state does.
                    4, 5 -> {
                        //已结束
                        ll_begin_mock.visibility = View.GONE
                        ll_over_mock.visibility = View.VISIBLE

                        //禁用闹钟
                        switch_clock.isChecked = false
                        switch_clock.isEnabled = false

                        tv_join_mock.setOnClick { _ ->
                            val intent = Intent(this@MockDetailActivity, GaugeMockExamActivity::class.java)
                            IntentHelper.fillIntentArguments(
                                intent, arrayOf<Pair<String, Any?>>(
                                    "cate_id" to UserCache.curSubCate?.id,
                                    "paper_id" to it.ques_id,
                                    "type" to 7,
                                    "mock_id" to it.id
                                )
                            )
                            startActivity(intent)
                        }
                    }
                }


                // Replaced in place, then notified; if initView has not built the adapter, the
                // safe call skips the refresh.
                typeList.clear()
                typeList.addAll(it.mock_cate)
                typeAdapter?.notifyDataSetChanged()

                // The total question count is the sum of each category's number, shown in the
                // description below.
                var number = 0
                typeList.forEach { cate ->
                    number += cate.number
                }


                //显示模考信息
                tv_mock_name.text = it.name
                tv_mock_description.text = "考试时长：${it.use_time}分钟    考试题量：${number}题"

                // The start timestamp and the duration in minutes are both passed to the
                // formatter.
                tv_mock_running_time.text = it.spent_time.toFormatDuration(it.use_time)

                tv_joined_count.text = Html.fromHtml("已有<b><font color='#3c7bfc'>${it.enroll_num}</font></b>人报名")


                //根据是否购买显示按钮
                tv_go_buy.visibility = if (it.order == 1) {
                    //已购买
                    tv_join_mock.visible()
                    View.INVISIBLE
                } else {
                    //未购买
                    tv_join_mock.invisible()
                    tv_go_buy.text = "单独购买 ￥${it.price}"
                    View.VISIBLE
                }

                // The buy handler is attached whatever the purchase state, sending goodsType 9 and
                // the mock id to the order screen.
                tv_go_buy.setOnClick { _ ->
                    //去购买
                    val intent = Intent(this@MockDetailActivity, CreateOrderAty::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("goodsType" to 9, "goodsId" to it.id))
                    startActivity(intent)
                }

            }


        }//观察模考详情

        quickObserveSuccess(vModel.signMockData) {
            hideLoading()

            // The dialog shows 0 enrollees when the sign-up result is null.
            SignSuccessDialog(this, it?.enroll_num ?: 0).show()

            //显示已报名
            tv_join_mock.text = "已报名，等待考试开始"
            tv_join_mock.setTextColor(ContextCompat.getColor(this@MockDetailActivity, R.color.color_3c7bfc))
            tv_join_mock.setBackgroundResource(R.drawable.bg_f2f7ff_r25)


            //报名成功，刷新当前界面
            vModel.getMockDetail(mockId)
        }
    }

    override fun initData() {

        mockId = intent.getIntExtra("mock_id", 0)
        vModel.getMockDetail(mockId)
        // The loading indicator stays up until the detail observer calls hideLoading.
        showLoading()
    }

    override fun initView() {

        // The adapter holds typeList itself, which is why the detail observer mutates that list.
        typeAdapter = QuestionTypeAdapter(typeList)
        rv_ques_types.adapter = typeAdapter
        rv_ques_types.layoutManager = LinearLayoutManager(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_mock_detail
}
