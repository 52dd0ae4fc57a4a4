/*
 * Runs a timed exam over a paged banner. Questions come from a locally cached paper or, when no
 * cache exists, from the view model. They are flattened into examList, where each section gives
 * one guide page followed by one page per question, and ExamAdapter renders them. A self-repeating
 * Handler adds one second per tick to the current page's answer and to the total elapsed time. The
 * answer sheet maps a section and question back to a banner position and starts submission. On
 * submit success the cache is deleted and a result screen opens by type; otherwise pause and
 * destroy save answers and time to the cache for resuming.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_last_paper_exam.*
import kotlinx.coroutines.launch

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.PaperCache
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.mock.GaugeMockResultAty
import solleto.com.shenzhi.solleto.content.newexam.ExamAdapter
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.popupwindow.LastPaperAnswerSheetWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.utils.DBUtils
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel

class GaugeMockExamActivity : BaseActivity() {
    private var examAdapter: ExamAdapter? = null

    @BindViewModel
    lateinit var lastPaperModel: PaperExamViewModel

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    private var sheetWindow: LastPaperAnswerSheetWindow? = null
    private var gapFillWindow: GapFillWindow? = null
    private var settingWindow: SettingTextSizeWindow? = null
    /**
     * Counts question pages only, never guide pages, so it is the total shown in the "key/count"
     * header.
     */
    private var questionsCount = 0                      //问题数量
    private var gufenId = 0
    private var posId = 0
    private var mockId = 0
    private var paperId = 0
    private var type = 0
    private var cateId = 0                                   //分组id
    private var paperCache: PaperCache? = null
    /**
     * Restored from the cache, incremented by TimeHandler and sent as the total time on submit.
     */
    private var curTime = 0L                 //已用时间(秒)
    /**
     * The same questions grouped by section; the answer sheet reads this, while examList holds the
     * answers being edited.
     */
    private val quesContent = mutableListOf<LastPaperExamRsp.Content>()
    /**
     * Flat page list whose indices equal banner positions; guide pages carry guideBean, question
     * pages carry examData and answerData.
     */
    private val examList = arrayListOf<ExamBean>()
    private val timeHandler = TimeHandler()
    /**
     * Set on submit success so savePaper does not cache the paper again during onPause or
     * onDestroy.
     */
    private var isSubmitted = false


    /**
     * 展示答题卡
     */
    private fun showAnswerSheet() {
        // Copies each user answer from examList back into the grouped model before the sheet reads
        // it; the !! requires every answer id to have a matching page.
        quesContent.forEach {
            it.answer.forEach { a ->
                a.user_answer = examList.find { e -> e.examData.id == a.id }!!.answerData.user_answer
            }
        }
        sheetWindow = LastPaperAnswerSheetWindow(this, curTime, quesContent,
            { big, small ->
                var index = 1
                // Position starts at 1 to skip the first guide page, and each earlier section adds
                // its questions plus its guide page. For sections of 3 and 2 questions, big=1 and
                // small=0 give 1+(3+1)=5: the first question after the second guide at 4.
                repeat(big) {
                    index += quesContent[it].answer.size + 1
                }
                index += small
                banner_paper_exam.setCurrentItem(index, false)

                val exam = examList[index]
                tv_genre_name.text = exam.examData.level2_genre_name.toString()
                tv_exam_current.text = "${exam.examData.key}/${questionsCount}题"
                iv_exam_collect.setImageResource(if (exam.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)

            },
            {
                // True when every page still has is_right 3 (unanswered), which blocks an empty
                // submission.
                val has = examList.none { e -> e.answerData.is_right != 3 }
                if (has) {
                    ToastUtil.showToast(this, "不能交白卷哦~")
                    return@LastPaperAnswerSheetWindow
                }
                TipDialog(this).setContent("是否确认提交试卷？").setOnConfirmClick {
                    examModel.submitAnswer(
                        type,
                        0,
                        curTime,
                        examList.filter { e -> !e.isGuide }.map { e -> e.answerData },
                        paperId,
                        cateId,
                        gufenId,
                        mockId
                    )
                    // The loading view stays until the submitData observer hides it.
                    showLoading()
                }.show()
            })
        sheetWindow?.showAtLocation(tv_exam_card, Gravity.CENTER, 0, 0)
    }


    /**
     * Each message 88 schedules the next one a second later, so one send starts a loop that runs
     * until removeMessages(88).
     */
    @SuppressLint("HandlerLeak")
    inner class TimeHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Credits the second to whichever page is showing, guide pages included.
            examList[banner_paper_exam.currentItem].answerData.time++
            curTime++
            val min = curTime / 60
            val sec = curTime % 60
            tv_exam_time.text =
                "${if (min < 10) "0$min" else min.toString()}:${if (sec < 10) "0$sec" else sec.toString()}"
            sendEmptyMessageDelayed(88, 1000)
        }
    }

    /**
     * 底部banner滑动选择
     */
    private fun dealBannerSelected(p: Int) {
        // Guide pages hide the top and bottom bars; question pages refresh the collect icon, genre
        // and progress.
        if (!examList[p].isGuide) {
            ll_top.visibility=View.VISIBLE
            rl_bottom.visibility=View.VISIBLE
            val data = examList[p].examData
            iv_exam_collect.setImageResource(if (data.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            tv_genre_name.text = data.level2_genre_name.toString()
            tv_exam_current.text = "${data.key}/${questionsCount}题"
        }else{
            ll_top.visibility=View.GONE
            rl_bottom.visibility=View.GONE
        }
    }

    override fun dataObserver() {
        // Swiping is disabled while the drag state is true, so dragging material does not also
        // flip pages.
        LiveEventBus.get<Boolean>("material_drag_state").observe(this) {
            banner_paper_exam.setUserInputEnabled(!it)
        }
        quickObserve(lastPaperModel.lastPaperExamData) {
            // A failed load shows the message and closes the screen.
            onFailure {
                showDataFail(it ?: "")
                hideLoading()
                finish()
            }
            onSuccess {
                // A null response or an empty exam list also closes the screen.
                if (it?.exam.isNullOrEmpty()) {
                    ToastUtil.showToast(this@GaugeMockExamActivity, "获取试题失败~")
                    finish()
                    return@onSuccess
                }
                it?.let { rsp ->
                    quesContent.clear()
                    quesContent.addAll(rsp.exam ?: emptyList())
                    examList.clear()
                    questionsCount = 0
                    // For each section, a guide page holding a copy of the section is added, then
                    // one page per question tagged with its index and the section size.
                    rsp.exam?.forEach { content ->
                        examList.add(ExamBean(isGuide = true, guideBean = content.copy()))
                        questionsCount += content.answer.size
                        content.answer.forEachIndexed { index, exam ->
                            exam.partIndex = index
                            exam.partLength = content.answer.size
                            examList.add(
                                ExamBean(
                                    exam,
                                    SpecialExamAnswerReq(exam.answer, exam.id, key = exam.key, score = exam.score)
                                )
                            )
                        }
                    }
                    examAdapter?.notifyDataSetChanged()
                }
                // The timer starts 500 ms later, together with hiding the loading view.
                banner_paper_exam.postDelayed({
                    hideLoading()
                    timeHandler.sendEmptyMessageDelayed(88, 1000)
                }, 500)
            }
        }

        quickObserveSuccess(examModel.collectData) {
            hideLoading()
            examList[banner_paper_exam.currentItem].examData.let {
                // Toggles locally after the server call succeeds: 0 becomes 1 and 1 becomes 0.
                it.collect = (it.collect + 1) % 2
                iv_exam_collect.setImageResource(if (it.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            }
        }

        quickObserveSuccess(examModel.submitData) {
            hideLoading()
            // The timer stops and the submitted flag is set before finish(), so the save in the
            // lifecycle callbacks is skipped.
            timeHandler.removeMessages(88)
            isSubmitted = true
            tv_exam_time.visibility = View.GONE
            sheetWindow?.dismiss()
            ToastUtil.showToast(this, "提交完成~")

            (lifecycleScope).launch {
                // The cached row for this paper and type is removed, because the attempt is
                // finished.
                val examDao = DBUtils.getExamDao()
                paperCache = examDao.getCachePaper(paperId, type)
                paperCache?.let {
                    DBUtils.getExamDao().deleteCachePaper(it)
                    MyLog.logI("examDao.delete_paper：id=${it.id}")
                }
            }


            // Types 6 and 7 open GaugeMockResultAty and every other type opens PaperExamResultAty;
            // both receive type and result_id.
            if (type == 6 || type == 7) {
                val intent = Intent(this, GaugeMockResultAty::class.java)
                IntentHelper.putExtras(intent, "type" to type, "result_id" to it?.result_id)
                startActivity(intent)
            } else {
                val intent = Intent(this, PaperExamResultAty::class.java)
                IntentHelper.putExtras(intent, "type" to type, "result_id" to it?.result_id)
                startActivity(intent)
            }
            // Posts an empty string on the channel for types 3, 6 or 7; other types post nothing.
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

    override fun getLayoutId() = R.layout.activity_last_paper_exam

    override fun initView() {
        iv_exam_back.setOnClick {
            onBackPressed()
        }

        iv_exam_collect.setOnClick {
            // The icon is updated later by the collectData observer, which also hides this loading
            // view.
            examModel.collectExam(examList[banner_paper_exam.currentItem].examData.id, paperId, type)
            showLoading()
        }

        iv_exam_note.setOnClick {
            EditNoteWindow(this).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }

        iv_exam_setting.setOnClick {
            if (settingWindow == null) {
                // The window is built once and reused; its callback applies the chosen size to
                // every page and redraws.
                settingWindow = SettingTextSizeWindow(this) {
                    examList.forEach { e ->
                        e.txtSize = it
                    }
                    examAdapter?.notifyDataSetChanged()
                }
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }

        tv_exam_last.setOnClick {
            // Does nothing on the first page.
            if (banner_paper_exam.currentItem > 0) {
                banner_paper_exam.currentItem = banner_paper_exam.currentItem - 1
            }
        }

        tv_exam_card.setOnClick {
            showAnswerSheet()
        }

        tv_exam_next.setOnClick {
            nextClick()
        }
        examAdapter = ExamAdapter(this, examList).setGoNext {
            // Grades the page before advancing: an empty answer gives 3, a mismatch by exact
            // comparison gives 2, and a match gives 1.
            it.is_right = if (it.user_answer.isEmpty()) {
                3
            } else if (it.answer != it.user_answer) {
                2
            } else 1
            nextClick()
        }
        // Passing false turns off infinite looping, so banner positions stay equal to examList
        // indices.
        banner_paper_exam.addBannerLifecycleObserver(this).setAdapter(examAdapter, false)
        banner_paper_exam.scrollTime = 500
        banner_paper_exam.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                dealBannerSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * 下一页，已是最后一页时展示答题卡
     */
    private fun nextClick() {
        banner_paper_exam.adapter?.let {
            // On the last page, "next" opens the answer sheet instead.
            if (banner_paper_exam.currentItem < it.itemCount - 1) {
                banner_paper_exam.currentItem=banner_paper_exam.currentItem + 1
            } else {
                showAnswerSheet()
            }
        }
    }


    override fun initData() {
        // Each missing extra defaults to 0.
        gufenId = intent.getIntExtra("gufen_id", 0)
        posId = intent.getIntExtra("position_id", 0)
        mockId = intent.getIntExtra("mock_id", 0)
        paperId = intent.getIntExtra("paper_id", 0)
        type = intent.getIntExtra("type", 0)
        cateId = intent.getIntExtra("cate_id", 0)

        (lifecycleScope).launch {
            val examDao = DBUtils.getExamDao()
            paperCache = examDao.getCachePaper(paperId, type)
            // Without cached exams the paper is requested from the view model; otherwise the
            // cached pages and elapsed time are restored.
            if (paperCache?.examCacheData?.exams.isNullOrEmpty()) {
                banner_paper_exam.post {
                    lastPaperModel.getLastPaperExam(paperId, type, gufenId, mockId)
                    showLoading()
                }
            } else {
                curTime = paperCache?.examCacheData?.hasGoneTime ?: 0
                banner_paper_exam.post {
                    MyLog.logI("cacheData getPaperCache->主键id：${paperCache?.id}")
                    setCacheData(paperCache!!)
                }
            }
        }

    }

    /**
     * Rebuilds quesContent from the cached flat list. Each guide page starts a new section whose
     * answer list is emptied, and the questions after it are appended. A section is flushed when
     * the next guide arrives or at the last index, so [G,Q,Q,G,Q] gives sections of 2 and 1.
     */
    private fun setCacheData(cache: PaperCache) {
        examList.clear()
        examList.addAll(cache.examCacheData.exams)
        examAdapter?.notifyDataSetChanged()

        questionsCount = 0
        quesContent.clear()
        var guide: LastPaperExamRsp.Content? = null
        var current = 0
        examList.forEachIndexed { index, b ->
            if (b.isGuide) {
                //保存指导
                guide?.let {
                    quesContent.add(it)
                }
                guide = b.guideBean.copy()
                guide?.answer?.clear()
            } else {
                questionsCount++
                //保存试题
                guide?.answer?.add(b.examData)
            }
            if (index == examList.size - 1) {//保存
                guide?.let {
                    quesContent.add(it)
                }
            }

            // Records the first unanswered question page as the resume position; if every question
            // is answered, it stays at 0.
            if (!b.isGuide) {
                if (b.answerData.is_right == 3 && current == 0) {
                    current = index
                }
            }

        }
        banner_paper_exam.setCurrentItem(current, false)
        dealBannerSelected(current)

        // The timer starts 2 s after restoring.
        timeHandler.sendEmptyMessageDelayed(88, 2000)

    }

    /**
     * 保存当前做题到缓存
     */
    private fun savePaper() {
        // Nothing is saved when no page is answered or the paper was already submitted.
        val has = examList.any { e -> e.answerData.is_right != 3 }
        if (!has || isSubmitted) return
        (lifecycleScope).launch {
            val examDao = DBUtils.getExamDao()
            paperCache = examDao.getCachePaper(paperId, type)

            val cache = PaperCache()
            cache.paperId = paperId
            cache.type = type
            cache.examCacheData.exams = examList
            cache.examCacheData.hasGoneTime = curTime
            try {
                // An existing row's id is reused so that its row is updated; otherwise a new row
                // is inserted. Exceptions are swallowed.
                if (paperCache != null) {
                    cache.id = paperCache!!.id
                    examDao.updateCachePaper(cache)
                    MyLog.logI("examDao.update_paper：id=${cache.id}")
                } else {
                    examDao.insertCachePaper(cache)
                    MyLog.logI("examDao.insert_paper")
                }
            } catch (e: Exception) {
            }

        }
    }


    override fun onPause() {
        super.onPause()
        MyLog.logI("paperExam onPause")
        // For type 3 only, UserCache records that a paper exam is in progress, with its paper and
        // category ids; onResume and onDestroy clear the flag.
        if (type == 3) {
            UserCache.hasPaperExam = true
            UserCache.curPaperId = paperId
            UserCache.curPaperCate = cateId
        }
        savePaper()
    }

    override fun onResume() {
        super.onResume()
        MyLog.logI("paperExam onResume")
        if (type == 3) {
            UserCache.hasPaperExam = false
        }
    }

    override fun onDestroy() {
        // The timer stops first so that curTime no longer changes before the final save.
        timeHandler.removeMessages(88)
        MyLog.logI("paperExam onDestroy")
        if (type == 3) {
            UserCache.hasPaperExam = false
        }
        savePaper()
        super.onDestroy()
    }
}
