/*
 * Shows a past paper of type 3 in a Banner pager over examList, where guide items head groups of
 * question items. initData first looks for a saved PaperCache for paperId in the database and
 * restores it through setCacheData; if there is none, it asks lastPaperModel for the paper.
 * View-model results come back through the observers set up in dataObserver. quesContent holds the
 * same questions grouped by guide, and showAnswerSheet maps a sheet group and index back to a
 * pager position. Progress is written to the cache in onPause and onDestroy unless nothing is
 * answered or the paper was submitted.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.coroutines.launch
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.PaperCache
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.content.newexercise.ExerciseAdapter
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.popupwindow.LastPaperAnswerSheetWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.DBUtils
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel

class PaperExamActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_last_paper_exam

    @BindViewModel
    lateinit var lastPaperModel: PaperExamViewModel

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    var exerciseAdapter: ExerciseAdapter? = null
    /**
     * Set to true only by the submitData observer; after that savePaper stops writing the cache.
     */
    private var hasSubmit = false//是否提交试卷
    private var sheetWindow: LastPaperAnswerSheetWindow? = null//答题卡弹窗
    private var gapFillWindow: GapFillWindow? = null//完成填空弹窗
    private var settingWindow: SettingTextSizeWindow? = null //答题设置
    private var addNoteWindow: AddNoteWindow? = null//做笔记弹窗
    private var errorCorrectionWindow: ErrorCorrectionWindow? = null//纠错弹窗
    /**
     * Page selected before the current one, so dealBannerSelected can refresh the page being left;
     * it starts at 0, so examList must not be empty when the first page is selected.
     */
    private var lastPosition: Int = 0//上一个页面的位置
    var paperId: Int = 0
    var cateId: Int = 0
    var paperCache: PaperCache? = null//试卷缓存
    /**
     * Restored from the cache's hasGoneTime, passed to the answer sheet and written back by
     * savePaper.
     */
    var curTime: Long = 0//试卷用时
    val timeHandler = TimeHandler(this)
    /**
     * One Content per guide item, whose answer list holds that group's question data in pager
     * order; rebuilt by setCacheData.
     */
    val quesContent: MutableList<LastPaperExamRsp.Content> =
        mutableListOf()//重组后试卷答案,用于答题卡处理

    //展示答题卡
    private fun showAnswerSheet() {
        //处理答题卡数据
        for (content in quesContent) {
            // Copies each question's answer from examList so the sheet shows current choices;
            // every answer id must exist in examList or the !! throws.
            for (answer in content.answer) {
                //是同样的题,取当前题用户的答案
                answer.user_answer =
                    examList.find { it.examData.id == answer.id }!!.answerData.user_answer
            }
        }
        sheetWindow = LastPaperAnswerSheetWindow(
            this, curTime, quesContent,
            { page, index ->
                //答题卡页面跳转
                var targetPos = 1
                // Position = 1 + sum of (group size + 1) over the earlier groups + index, counting
                // one guide page before each group. With group sizes [3, 2], page 1 and index 0
                // give 1 + 4 + 0 = 5: guide at 0, questions at 1-3, guide at 4, so the answer is
                // the first question of the second group.
                for (i in 1..page) {
                    targetPos += quesContent[i - 1].answer.size + 1
                }
                targetPos += index
                findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).setCurrentItem(
                    targetPos,
                    false
                )
                findViewById<TextView>(R.id.tv_genre_name).text =
                    examList[targetPos].examData.level2_genre_name.toString()
                findViewById<TextView>(R.id.tv_exam_current).text =
                    "${examList[targetPos].examData.key}/${questionsCount}题"
                findViewById<ImageView>(R.id.iv_exam_collect).setImageResource(if (examList[targetPos].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            },
            {
                //判断是否有已作答题目
                var hasAnswered: Boolean = false
                for (bean in examList) {
                    // is_right 3 marks an unanswered item; any other value counts as answered.
                    if (bean.answerData.is_right != 3) {
                        hasAnswered = true
                        break
                    }
                }
                // Submission goes through the confirm dialog only when something is answered; an
                // empty sheet just shows a toast.
                if (hasAnswered) {
                    TipDialog(this).setContent("是否确认提交试卷？").setConfirmListener(AnswerSheetSubmitAction(this)).show()
                } else {
                    ToastUtil.show(this, "不能交白卷哦~")
                }

            }
        ).apply {
            showAtLocation(findViewById<TextView>(R.id.tv_exam_card), Gravity.CENTER, 0, 0)
        }
    }

    private fun onDragStateChanged(drag: Boolean) {
        // Turns off swiping while the material_drag_state event reports a drag, so the drag
        // gesture does not turn the page.
        findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).setUserInputEnabled(
            !drag
        )
    }

    private fun dealBannerSelected(position: Int) {
        // Guide pages hide the top bar; question pages show collect state, genre name and
        // key/total.
        if (!examList[position].isGuide) {
            findViewById<LinearLayout>(R.id.ll_top).visibility = View.VISIBLE
            val bean = examList[position].examData
            findViewById<ImageView>(R.id.iv_exam_collect).setImageResource(if (bean.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            findViewById<TextView>(R.id.tv_genre_name).text =
                bean.level2_genre_name.toString()
            findViewById<TextView>(R.id.tv_exam_current).text =
                "${bean.key}/${questionsCount}题"
        } else {
            findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE
        }
        // For genres whose last digit is 2 or 6, a page left with a chosen answer but hidden
        // analysis is marked to show analysis and redrawn, so going back shows the result.
        if (examList[lastPosition].examData.genre % 10 == 2 || examList[lastPosition].examData.genre % 10 == 6) {
            if (examList[lastPosition].answerData.user_answer.isNotEmpty() && !examList[lastPosition].showAnalysis) {//未提交时，滑走了,但是选过了答案
                examList[lastPosition].showAnalysis = true
                exerciseAdapter?.notifyItemChanged(lastPosition)//刷新上次结果
            }
        }
        // Updated only after the check above, so the next call looks at the page now shown.
        lastPosition = position
    }

    //下一页
    private fun nextClick() {
        findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).run {
            adapter?.let {
                // Moving on from the last page opens the answer sheet instead.
                if (currentItem < it.itemCount - 1) {
                    setCurrentItem(currentItem + 1)
                } else {
                    //最后一页，打开答题卡
                    showAnswerSheet()
                }
            }
        }
    }

    //保存试卷缓存数据
    private fun savePaper() {
        var hasRemain: Boolean = false//是否有已作答的
        for (bean in examList) {
            if (bean.answerData.is_right != 3) {
                hasRemain = true
                break
            }
        }
        // Nothing answered or already submitted means no cache write at all.
        if (hasRemain && !hasSubmit) {//有已作答的且未提交试卷,存到缓存里,否则直接舍弃记录
            lifecycleScope.launch {
                val dao = DBUtils.getExamDao()
                // Looks up the existing row for this paper and type 3 so it is updated with its
                // own id rather than inserted twice.
                paperCache = dao.getCachePaper(paperId, 3)
                val paperData = PaperCache().apply {
                    this.paperId = this@PaperExamActivity.paperId
                    this.type = 3
                    this.examCacheData.exams = this@PaperExamActivity.examList
                    this.examCacheData.hasGoneTime = this@PaperExamActivity.curTime
                }
                try {
                    if (paperCache != null) {
                        paperData.id = paperCache?.id ?: 0
                        dao.updateCachePaper(paperData)
                        MyLog.logI("examDao.update_paper：id=${paperData.id}")
                    } else {
                        dao.insertCachePaper(paperData)
                        MyLog.logI("examDao.insert_paper")
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    var questionsCount: Int = 0//总题数
    val examList: ArrayList<ExamBean> = ArrayList()
    /**
     * Rebuilds examList, questionsCount and quesContent from a cached paper, then jumps to the
     * first unanswered question and schedules timer message 88.
     */
    private fun setCacheData(cacheData: PaperCache) {
        examList.clear()
        examList.addAll(cacheData.examCacheData.exams)
        questionsCount = 0
        quesContent.clear()
        var position = 0
        var guideBean: LastPaperExamRsp.Content? = null
        var firstRemainPos: Int = 0
        for (item in examList) {
            if (item.isGuide) {
                if (guideBean != null) {
                    quesContent.add(guideBean)
                }
                // Each guide item closes the previous group and starts a new one from a copy with
                // an emptied answer list.
                guideBean = item.guideBean.copy().apply { answer.clear() }
            } else {
                // Questions before the first guide are counted but belong to no group.
                questionsCount++
                guideBean?.answer?.add(item.examData)
            }
            // The last item closes whatever group is still open.
            if (position == examList.size - 1 && guideBean != null) {
                quesContent.add(guideBean)
            }
            // Only the first unanswered question is kept; if every question is answered it stays
            // 0. Example: [guide, answered, unanswered, unanswered] gives 2.
            if (!item.isGuide && item.answerData.is_right == 3 && firstRemainPos == 0) {
                firstRemainPos = position
            }
            // Answered items reopen with their analysis showing.
            item.showAnalysis = item.answerData.is_right != 3
            position++
        }
        exerciseAdapter?.notifyDataSetChanged()
        findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).setCurrentItem(
            firstRemainPos,
            false
        )
        // Called directly so the header matches the restored page.
        dealBannerSelected(firstRemainPos)
        // Message 88 is the one the submitData observer removes; the first one is sent 2 seconds
        // after restoring.
        timeHandler.sendEmptyMessageDelayed(88, 2 * 1000)

    }

    override fun dataObserver() {
        LiveEventBus.get<Boolean>("material_drag_state")
            .observe(this, ::onDragStateChanged)
        quickObserve(lastPaperModel.lastPaperExamData) {
            onFailure(DataFailObserver(this@PaperExamActivity))
            observe(DataSuccessObserver(this@PaperExamActivity))
        }
        quickObserveSuccess(examModel.collectData) {
            hideLoading()
            // Toggles collect on the page shown when the response arrives: (0 + 1) % 2 = 1 and (1
            // + 1) % 2 = 0.
            examList[findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).currentItem].run {
                examData.collect =
                    (examData.collect + 1) % 2
                findViewById<ImageView>(R.id.iv_exam_collect).setImageResource(if (examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            }
        }
        quickObserveSuccess(examModel.submitData) {
            hideLoading()
            // Stops timer message 88, hides the time and closes the sheet before leaving.
            timeHandler.removeMessages(88)//清除定时消息
            findViewById<TextView>(R.id.tv_exam_time).visibility = View.GONE//隐藏计时
            sheetWindow?.dismiss()//关掉答题卡
            ToastUtil.show(this, "提交完成~")
            // Makes the savePaper calls in onPause and onDestroy skip writing.
            hasSubmit = true//提交了试卷
            lifecycleScope.launch {
                loadCachePaper(this@PaperExamActivity)
            }
            //跳转结果页
            val candidate = arrayOf(
                "type" to 3,
                "result_id" to it?.result_id
            )
            // The result page gets type 3 and the result_id from the response, which is null if
            // the response is null.
            val intent = Intent(this, PaperExamResultAty::class.java)
            IntentHelper.fillIntentArguments(intent, candidate)
            startActivity(intent)
            // Posts an empty string on paper_state_change before this screen finishes.
            LiveEventBus.get<String>("paper_state_change").post("")
            finish()
        }
        //做笔记
        quickObserveSuccess(examModel.addNoteData) {
            ToastUtil.show(this, "做笔记成功~")
            val bean =
                examList[findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).currentItem]
            // Creates the note list when the question had none, so the add below has a list.
            if (bean.examData.note == null) {
                bean.examData.note = arrayListOf()
            }
            // With no note of the user's own, the new one is appended; otherwise it replaces the
            // one at myNoteIndex. A null response stores an empty Note.
            if (bean.myNote.isEmpty()) {//原先无笔记,添加一条
                bean.examData.note?.add(it?.data ?: Note())
            } else {
                bean.examData.note!![bean.myNoteIndex] = it?.data ?: Note()
            }
            exerciseAdapter?.notifyItemChanged(findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).currentItem)

            addNoteWindow?.dismiss()
            hideLoading()
        }
        //纠错
        quickObserveSuccess(examModel.errorCorrectionData) {
            ToastUtil.show(this, "提交成功，感谢支持")
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    override fun initData() {
        // Both ids default to 0 when the extra is missing.
        paperId = intent.getIntExtra("paper_id", 0)
        cateId = intent.getIntExtra("cate_id", 0)
        lifecycleScope.launch {
            paperCache = DBUtils.getExamDao()
                .getCachePaper(paperId, 3)
            // A missing cache and a cache with no exams both fall back to the network request.
            if (paperCache == null || paperCache!!.examCacheData.exams.isNullOrEmpty()) {//无缓存
                // Posting onto the banner defers the work until the banner's view is attached,
                // keeping it on the UI thread.
                findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).post {
                    lastPaperModel.getLastPaperExam(paperId, 3)
                    showLoading()
                }
            } else {
                curTime = paperCache?.examCacheData?.hasGoneTime ?: 0
                findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).post {
                    MyLog.logI("cacheData getPaperCache->主键id：${paperCache?.id}")
                    // The !! holds because this branch runs only when paperCache is not null.
                    setCacheData(paperCache!!)
                }
            }
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_exam_back).setOnClick {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_exam_collect).setOnClick {
            //收藏
            examModel.collectExam(
                examList[findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).currentItem].examData.id,
                paperId,
                3,
            )
            showLoading()
        }
        findViewById<ImageView>(R.id.iv_exam_note).setOnClick {
            EditNoteWindow(this).showAtLocation(
                findViewById<ImageView>(R.id.iv_exam_note),
                Gravity.CENTER,
                0,
                0
            )
        }
        findViewById<ImageView>(R.id.iv_exam_setting).setOnClick {
            // Created on first use and reused afterwards.
            if (settingWindow == null) {
                settingWindow = SettingTextSizeWindow(this, FontSizeAction(this))
            }
            settingWindow?.showAtLocation(
                findViewById<ImageView>(R.id.iv_exam_setting),
                Gravity.CENTER,
                0,
                0
            )
        }
        findViewById<TextView>(R.id.tv_exam_last).setOnClick {
            //上一页
            findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).run {
                // Does nothing on the first page.
                if (currentItem > 0) {
                    setCurrentItem(currentItem - 1)
                }
            }
        }
        findViewById<TextView>(R.id.tv_exam_card).setOnClick {
            showAnswerSheet()
        }
        findViewById<TextView>(R.id.tv_exam_next).setOnClick {
            nextClick()
        }
        exerciseAdapter = ExerciseAdapter(this, examList)
            .setGoNext { isGuide, answer ->
                if (isGuide) {
                    nextClick()
                } else {
                    // Empty answer gives 3, an exact string match gives 1, anything else gives 2;
                    // for example answer "A" with user "A" gives 1 and moves on, while user "B"
                    // gives 2 and stays on the page.
                    answer.is_right =
                        if (answer.user_answer.isEmpty()) 3 else if (answer.answer == answer.user_answer) 1 else 2
                    if (answer.is_right == 1) {
                        nextClick()
                    }
                }
            }.setAddNote { position, note ->
                addNoteWindow = AddNoteWindow(this, note, ExamingSubmitAction(this, position))
                addNoteWindow?.showAtLocation(
                    findViewById<ImageView>(R.id.iv_exam_note),
                    Gravity.CENTER,
                    0,
                    0
                )
            }.setErrorCorrection {
                errorCorrectionWindow = ErrorCorrectionWindow(this, CorrectionSubmitAction(this, it))
                errorCorrectionWindow?.showAtLocation(
                    findViewById<ImageView>(R.id.iv_exam_note),
                    Gravity.CENTER,
                    0,
                    0
                )
            }.setLastClick {
                findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).run {
                    if (currentItem > 0) {
                        setCurrentItem(currentItem - 1)
                    }
                }
            }
            .setCardClick {
                //答题卡
                showAnswerSheet()
            }.setNextClick {
                    //下一页
                    nextClick()
            }
        // False turns off looping, so index 0 is the first item and the last index ends the paper;
        // pages scroll in 500 ms.
        findViewById<Banner<ExamBean, ExerciseAdapter>>(R.id.banner_paper_exam).addBannerLifecycleObserver(
            this
        ).setAdapter(exerciseAdapter, false)
            .setScrollTime(500)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    dealBannerSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }

    override fun onDestroy() {
        MyLog.logI("paperExam onDestroy")
        // Clears the in-progress flag before saving, as the screen is going away.
        UserCache.hasPaperExam = false
        savePaper()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        MyLog.logI("paperExam onPause")
        // Records that an exam is in progress with its paper and category ids; onResume and
        // onDestroy clear the flag again.
        UserCache.hasPaperExam = true
        UserCache.curPaperId = paperId
        UserCache.curPaperCate = cateId
        savePaper()
    }

    override fun onResume() {
        super.onResume()
        MyLog.logI("paperExam onResume")
        UserCache.hasPaperExam = false
    }
}
