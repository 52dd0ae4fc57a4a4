/*
 * Runs a timed paper exam by asking PaperExamViewModel for the paper and flattening each question
 * into ViewPager2 pages: one text page, then one answer page per sub-item. A flat answers list is
 * kept in the same order, and answer fragments update it through the event bus. A Runnable counts
 * elapsed seconds and posts the formatted time to a Handler, which also widens the pager's
 * offscreen limit step by step. The answer sheet popup either jumps to a page or submits through
 * ExamingViewModel. A successful submit stops the clock, opens a result screen chosen by type,
 * posts a state-change event and finishes.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View

import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_last_paper_exam.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.mock.GaugeMockResultAty
import solleto.com.shenzhi.solleto.content.exam.specialexam.BaseExamFrag
import solleto.com.shenzhi.solleto.content.exam.specialexam.GapFillingFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.MultipleChoiceFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.PaperTextFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.ShortAnswerFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.SingleChoiceFragment
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.LastPaperAnswerSheetWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel

@Deprecated("has new")
class PaperExamActivityOld : BaseActivity() {

    @BindViewModel
    lateinit var lastPaperModel: PaperExamViewModel

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    /**
     * Read from launch extras in initData, defaulting to 0; gufenId, mockId, quesId, type and
     * cateId are passed unchanged to the submit call.
     */
    private var gufenId = 0
    private var posId = 0
    private var mockId = 0
    private var quesId = 0
    private var type = 0
    private var cateId = 0
    private var settingWindow: SettingTextSizeWindow? = null

    //考试答案卡window
    private var sheetWindow: LastPaperAnswerSheetWindow? = null

    /**
     * Elapsed exam time in seconds, advanced once per tick by TimerTask2 and handed to the answer
     * sheet and the submission.
     */
    private var curTime: Long = 0

    /**
     * Pager pages in display order; a position in this list equals the pager position, so
     * onPageSelected and the answer-sheet jump index into it directly.
     */
    private val frags = mutableListOf<BaseFragment>()
    private var currentFrag: BaseFragment? = null
    private val questions = mutableListOf<LastPaperExamRsp.Content>()
    /**
     * Flat list with one request per sub-item across all questions, in the same order as their
     * answer pages, so onAnswerSaved can locate an entry by counting.
     */
    private val answers = mutableListOf<SpecialExamAnswerReq>()

    private val timer = TimerTask2()
    @SuppressLint("HandlerLeak")
    private val timeHandler = TimeHandler()

    private fun onMaterialDragState(lock: Boolean) {
        // While lock is true the pager ignores swipe gestures; the value comes from the
        // material_drag_state bus channel.
        vp_paper_examing.isUserInputEnabled = !lock
    }

    private fun onAnswerSaved(req: SpecialExamAnswerReq) {
        // Walks sub-items in the same question-then-part order used to build answers, so index
        // lands on the matching slot. With part sizes [3,2], the first part of the second question
        // is slot 3. The first match is written to both the exam item and the list. An id with no
        // match changes nothing.
        var index = 0
        for (question in questions) {
            for (exam in question.answer) {
                if (exam.id == req.list_id) {
                    exam.user_answer = req.user_answer
                    answers[index] = req
                    return
                }
                index++
            }
        }
    }

    private fun showAnswerSheet() {
        sheetWindow = LastPaperAnswerSheetWindow(this, curTime, questions, { index, pIndex ->
            //item点击回调
            var num = 1
            // Converts (question index, part index) to a pager position: each earlier question
            // adds its text page plus its parts, and the starting 1 skips the chosen question's
            // own text page. For sizes [3,2], index 1 and pIndex 0 give 1 + (1 + 3) + 0 = 5, the
            // first answer page of the second question.
            if (1 <= index) {
                for (i in 1..index) {
                    num++
                    num += questions[i - 1].answer.size
                }
            }
            num += pIndex
            var delay = 0L
            // A target beyond the offscreen limit raises the limit to it and, with loading shown,
            // waits 50 ms per extra page before jumping; limit 10 and num 15 wait 250 ms.
            if (vp_paper_examing.offscreenPageLimit < num) {
                showLoading()
                delay = 50L * (num - vp_paper_examing.offscreenPageLimit)
                vp_paper_examing.offscreenPageLimit = num
            }
            MyLog.logI("itemClick delay->${delay}")
            vp_paper_examing.postDelayed({
                hideLoading()
                vp_paper_examing.setCurrentItem(num, false)
            }, delay)
        }, {
            // Submit callback: the answers and elapsed time are sent only after confirmation, and
            // the outcome arrives in the submitData observer.
            TipDialog(this).setMessage("是否确认提交试卷？")
                .setOnConfirmClick {
                    examModel.submitAnswer(
                        type,
                        0,
                        curTime,
                        answers,
                        quesId,
                        cateId,
                        gufenId,
                        mockId
                    )
                    showLoading()
                }.show()
        })
        sheetWindow?.showAtLocation(tv_exam_card, Gravity.CENTER, 0, 0)
    }

    override fun dataObserver() {
        LiveEventBus.get<Boolean>("material_drag_state").observe(this) { lock: Boolean ->
            onMaterialDragState(lock)
        }
        LiveEventBus.get<SpecialExamAnswerReq>("answer_question").observe(this) { req: SpecialExamAnswerReq ->
            onAnswerSaved(req)
        }

        quickObserve(lastPaperModel.lastPaperExamData) {
            onFailure {
                showDataFail(it ?: "")
                hideLoading()
                finish()
            }
            onSuccess {
                // A null response or an empty exam list closes the screen instead of building an
                // empty pager.
                if (it?.exam.isNullOrEmpty()) {
                    ToastUtil.showToast(this@PaperExamActivityOld, "获取试题失败~")
                    finish()
                    return@onSuccess
                }
                it?.let { response ->
                    frags.clear()
                    answers.clear()
                    questions.clear()
                    questions.addAll(response.exam ?: listOf())
                    for (question in questions) {
                        frags.add(PaperTextFragment.newInstance(question))
                        var index = 0
                        for (exam in question.answer) {
                            // partIndex and partLength feed the x/y counter set in onPageSelected.
                            exam.partIndex = index
                            exam.partLength = question.answer.size
                            val req = SpecialExamAnswerReq(
                                exam.answer,
                                exam.id,
                                key = exam.key,
                                score = exam.score
                            )
                            answers.add(req)
                            // Only the last decimal digit selects the page type: genre 12 gives 2,
                            // a multiple-choice page. 1 or 3 give single choice, 6 gives gap
                            // filling and anything else short answer. Each fragment receives the
                            // same req object stored in answers.
                            val genre = exam.genre % 10
                            val frag: BaseExamFrag = when (genre) {
                                1, 3 -> {
                                    SingleChoiceFragment.newInstance(exam, req)
                                }
                                2 -> {
                                    MultipleChoiceFragment.newInstance(exam, req)
                                }
                                6 -> {
                                    GapFillingFragment.newInstance(exam, req)
                                }
                                else -> {
                                    ShortAnswerFragment.newInstance(exam, req)
                                }
                            }
                            frags.add(frag)
                            index++
                        }
                    }
                    vp_paper_examing.adapter = PaperPagerAdapter()
                    // Starts with 10 pages kept offscreen; TimeHandler raises this on every tick.
                    vp_paper_examing.offscreenPageLimit = 10
                }
                // Loading stays up for one second, and the first tick runs two seconds after that,
                // so the clock first shows 00:01 about three seconds after the data arrives.
                vp_paper_examing.postDelayed({
                    hideLoading()
                    timeHandler.postDelayed(timer, 2000L)
                }, 1000)
            }
        }
        quickObserveSuccess(examModel.collectData) {
            hideLoading()
            // The cast requires the current page to be a BaseExamFrag. On success collect is
            // flipped locally rather than reloaded: 0 becomes 1 and 1 becomes 0.
            val examData = (currentFrag as BaseExamFrag).examData
            examData.collect = (examData.collect + 1) % 2
            iv_exam_collect.setImageResource(
                if (examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
            )
        }
        quickObserveSuccess(examModel.submitData) {
            hideLoading()
            // The clock is stopped and hidden before the screen leaves.
            timeHandler.removeCallbacks(timer)
            tv_exam_time.visibility = View.GONE

            sheetWindow?.dismiss()
            ToastUtil.showToast(this@PaperExamActivityOld, "提交完成~")
            // Types 6 and 7 open GaugeMockResultAty and every other type opens PaperExamResultAty,
            // both with type and result_id extras.
            if (type != 6 && type != 7) {
                val intent = Intent(this@PaperExamActivityOld, PaperExamResultAty::class.java)
                IntentHelper.putExtras(
                    intent,
                    arrayOf(
                        "type" to type,
                        "result_id" to it?.result_id
                    )
                )
                startActivity(intent)
            } else {
                val intent = Intent(this@PaperExamActivityOld, GaugeMockResultAty::class.java)
                IntentHelper.putExtras(
                    intent,
                    arrayOf(
                        "type" to type,
                        "result_id" to it?.result_id
                    )
                )
                startActivity(intent)
            }
            // Types 3, 6 and 7 each post an empty string on their own channel; other types post
            // nothing.
            when (type) {
                3 -> {
                    LiveEventBus.get<String>("paper_state_change").post("")
                }
                6 -> {
                    LiveEventBus.get<String>("gauge_state_change").post("")
                }
                7 -> {
                    LiveEventBus.get<String>("mock_state_change").post("")
                }
            }
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_last_paper_exam
    }

    override fun initData() {
        gufenId = intent.getIntExtra("gufen_id", 0)
        posId = intent.getIntExtra("position_id", 0)
        mockId = intent.getIntExtra("mock_id", 0)
        quesId = intent.getIntExtra("paper_id", 0)
        type = intent.getIntExtra("type", 0)
        cateId = intent.getIntExtra("cate_id", 0)
        // The result comes back through lastPaperExamData, handled in dataObserver.
        lastPaperModel.getLastPaperExam(quesId, type, gufenId, mockId)
        showLoading()
    }

    override fun initView() {
        iv_exam_back.setOnClick {
            onBackPressed()
        }
        iv_exam_collect.setOnClick {
            examModel.collectExam((currentFrag as BaseExamFrag).examData.id, quesId, type)
            showLoading()
        }
        iv_exam_note.setOnClick {
            EditNoteWindow(this).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        iv_exam_setting.setOnClick {
            // The text-size window is built once and reused; each chosen size is broadcast on
            // setting_exam_text_size.
            if (settingWindow == null) {
                settingWindow = SettingTextSizeWindow(this) { size ->
                    LiveEventBus.get<Float>("setting_exam_text_size").post(size)
                }
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        tv_exam_last.setOnClick {
            // Does nothing on the first page.
            if (vp_paper_examing.currentItem > 0) {
                vp_paper_examing.currentItem = vp_paper_examing.currentItem - 1
            }
        }
        tv_exam_card.setOnClick {
            showAnswerSheet()
        }
        tv_exam_next.setOnClick {
            nextClick()
        }

        vp_paper_examing.registerOnPageChangeCallback(
            object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Text pages hide the top and bottom bars. Answer pages show them with the
                    // collect icon, genre name and part counter; the second of three parts shows
                    // 2/3题.
                    currentFrag = frags[position]
                    if (currentFrag is BaseExamFrag) {
                        ll_top.visibility = View.VISIBLE
                        rl_bottom.visibility = View.VISIBLE
                        val examData = (currentFrag as BaseExamFrag).examData
                        iv_exam_collect.setImageResource(
                            if (examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
                        )
                        tv_genre_name.text = examData.genre_name
                        tv_exam_current.text =
                            "${examData.partIndex + 1}/${examData.partLength}题"
                    } else {
                        ll_top.visibility = View.GONE
                        rl_bottom.visibility = View.GONE
                    }

                    // Asks up to two pages on each side to load their data, bounded by both ends
                    // of the list.
                    if (position + 1 < frags.size) {
                        frags[position + 1].loadData()
                    }
                    if (position + 2 < frags.size) {
                        frags[position + 2].loadData()
                    }
                    if (position >= 1) {
                        frags[position - 1].loadData()
                    }
                    if (position >= 2) {
                        frags[position - 2].loadData()
                    }
                }
            })
    }

    /**
     * 下一题或交卷
     */
    fun nextClick() {
        vp_paper_examing.adapter?.let {
            // On the last page the next button opens the answer sheet instead of moving.
            if (vp_paper_examing.currentItem < it.itemCount - 1) {
                vp_paper_examing.currentItem = vp_paper_examing.currentItem + 1
            } else {
                showAnswerSheet()
            }
        }
    }

    private inner class PaperPagerAdapter :
        androidx.viewpager2.adapter.FragmentStateAdapter(this@PaperExamActivityOld) {

        override fun createFragment(position: Int): BaseFragment {
            // Returns the prebuilt instance for the position rather than creating a new fragment.
            return frags[position]
        }

        override fun getItemCount(): Int {
            return frags.size
        }

    }

    private inner class TimerTask2 : Runnable {
        override fun run() {
            // Each run adds one second, formats it as mm:ss, and reposts itself after 1000 ms. 125
            // seconds gives 02:05, and minutes past 99 print three digits.
            curTime++
            val min = curTime / 60
            val second = curTime % 60
            val msg = Message()
            msg.obj = "${if (min < 10) "0$min" else "$min"}:${if (second < 10) "0$second" else "$second"}"
            timeHandler.sendMessage(msg)
            timeHandler.postDelayed(this, 1000)
        }
    }

    @SuppressLint("HandlerLeak")
    inner class TimeHandler : Handler() {

        override fun handleMessage(msg: Message) {
            tv_exam_time.text = msg.obj as String
            // Each tick grows the offscreen limit by 10 until it reaches the last page, so every
            // page ends up kept after enough seconds.
            if (vp_paper_examing.offscreenPageLimit < frags.size - 1) {
                vp_paper_examing.offscreenPageLimit += 10
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Removing the runnable ends the self-reposting loop once the screen is destroyed.
            timeHandler.removeCallbacks(timer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
