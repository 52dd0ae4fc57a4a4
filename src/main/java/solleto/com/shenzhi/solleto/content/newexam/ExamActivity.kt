/*
 * Runs a practice paper screen: it loads questions from a saved unfinished attempt or from the
 * view model, pages through them in a banner, grades each picked answer on the spot, counts
 * elapsed seconds, submits the answers and then shows a score page with result cards and a full or
 * wrong-only review. banList holds the whole paper, and wrongList is a filtered copy of it;
 * collect and note changes are copied between the two by question id. initView wires the buttons
 * and adapters, and dataObserver handles the view-model results. onPause and onDestroy save
 * unfinished progress through saveExam, and a submit deletes that saved copy through
 * ExamSubmitBlock. The type extra picks the flow: 1 and 9 read the saved copy first, and every
 * other value asks for a new paper at once.
 */
package solleto.com.shenzhi.solleto.content.newexam

import android.content.Intent
import android.view.Gravity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.isVisible
import com.telnovel.ktwing.ext.show
import com.telnovel.ktwing.helper.IntentHelper
import kotlinx.android.synthetic.main.activity_exam.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.ExamCache
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.CardItemAdapter
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.popupwindow.SpecialExamAnswerSheetWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.DBUtils
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel

/**
 * 新做题页面
 */
class ExamActivity : BaseActivity() {

    // 试卷ID
    private var paperId = 0

    // 等级
    private var level = 0

    // 请求界面类型。1 专项练习，9 时政刷题，其他 随机练习
    private var type = 0

    // 模块ID
    private var subId = 0

    // 考试适配器
    private var banAdapter: ExamAdapter? = null

    // 错题适配器
    private var wrongAdapter: ExamAdapter? = null

    // 设置字体大小窗口
    private var settingWindow: SettingTextSizeWindow? = null

    // 提交提示框
    private var tipDialog: TipDialog? = null

    // 答题卡
    private var cardWindow: SpecialExamAnswerSheetWindow? = null

    // 编辑笔记窗口
    private var addNoteWindow: AddNoteWindow? = null

    // 纠错窗口
    private var errorCorrectionWindow: ErrorCorrectionWindow? = null

    // 填空题答案填写对话框
    private var gapFillWindow: GapFillWindow? = null

    // 卡片列表适配器
    private var itemAdapter: CardItemAdapter<ExamResultRsp.ResultData>? = null

    // 是否提交过
    private var hasSubmit = false

    // 是否已确认退出练习
    private var isBack = false

    // 从缓存取的考试数据
    private var cacheExam: ExamCache? = null

    /**
     * Posts message 88 on the main looper once a second while a paper is in progress; it is
     * stopped on submit and on destroy.
     */
    private val timeHandler: TimeHandler = TimeHandler(this)
    /**
     * Seconds spent on this paper. It is restored from the saved copy, saved back as hasGoneTime,
     * and sent with every submit.
     */
    private var curTime: Long = 0

    /**
     * Every question of the paper, in paper order. Each entry pairs the question data with its
     * answer record, where is_right 3 means unanswered, 1 right and 2 wrong.
     */
    private val banList = ArrayList<ExamBean>()
    /**
     * Questions whose is_right is not 1, built from banList when the wrong-question review first
     * opens and rebuilt when a note changes on one of them.
     */
    private val wrongList = ArrayList<ExamBean>()
    /**
     * Per-question result cards shown in the five-column grid of the score page.
     */
    private val resultList = ArrayList<ExamResultRsp.ResultData>()

    /**
     * Injected view model for fetching a paper, collecting, notes, error reports, submitting and
     * fetching the score.
     */
    @BindViewModel
    lateinit var vModel: ExamingViewModel

    /**
     * Injected view model that fetches the analysis of a finished paper for the
     * complete_daily_exam flow.
     */
    @BindViewModel
    lateinit var analysisModel: PaperExamViewModel

    /**
     * 保存到数据库
     */
    private fun saveExam() {
        // Saves only for a type other than 2, before any submit, and only when at least one
        // question has an is_right other than 3, so a fully unanswered paper never leaves a saved
        // copy.
        if (type != 2 && !hasSubmit && banList.any { it.answerData.is_right != 3 })
        //没提交
        lifecycleScope.launch {
            val examDao = DBUtils.getExamDao()
            // Looks up the existing row for the same level and paper id, so each level and paper
            // pair keeps a single saved copy.
            cacheExam = examDao.getCacheExam(level, paperId)
            val newCache = ExamCache()
            newCache.level = level
            newCache.examId = paperId
            newCache.updateTime = System.currentTimeMillis()
            newCache.examCacheData.exams = banList
            // The timer value and subId are stored next to the questions so that setCacheData and
            // initData can resume both.
            newCache.examCacheData.hasGoneTime = curTime
            newCache.examCacheData.subId = subId
            // Any database error is dropped, so a failed save leaves the previous row, or no row,
            // in place without telling the user.
            try {
                //有缓存
                cacheExam?.let {
                    //id不能忘记
                    newCache.id = it.id
                    // Reusing the found id makes this an update of that row; the early return
                    // skips the insert below.
                    examDao.updateCacheExam(newCache)
                    MyLog.logI("examDao.update_exam：id=${newCache.id}")
                    return@launch
                }
                //无缓存
                examDao.insertCacheExam(newCache)
                MyLog.logI("examDao.insert_exam")
            } catch (e: Exception) {
                //do nothing
            }
        }
    }

    /**
     * Restores a saved attempt: it replaces banList, hides the analysis on every question, opens
     * the first unanswered question and restarts the timer.
     */
    private fun setCacheData(examCache: ExamCache) {
        subId = examCache.examCacheData.subId
        // 记录回答到第几题
        var whichOne = 0
        var hasAsk = false
        banList.clear()
        banList.addAll(examCache.examCacheData.exams)
        // whichOne ends on the first question with is_right 3. For example, states [1, 2, 3, 3]
        // give index 2 and a header of "3/4"; if every question is answered, it stays 0.
        banList.forEachIndexed { index, examBean ->
            // 缓存中的题目不显示答案与解析
            examBean.showAnalysis = false
            if (examBean.answerData.is_right == 3 && !hasAsk) {
                whichOne = index
                hasAsk = true
            }
        }
        banAdapter?.notifyDataSetChanged()
        // Jumps straight to the resume point without a page animation.
        banner_exam.setCurrentItem(whichOne, false)
        // 题型名称
        tv_genre_name.text = banList[whichOne].examData.level2_genre_name.toString()
        // 是否收藏
        iv_exam_collect.setImageResource(
            if (banList[whichOne].examData.collect == 1) {
                R.mipmap.ic_has_collected
            } else {
                R.mipmap.ic_no_collect
            }
        )
        tv_exam_current.text = "${whichOne + 1}/${banList.size}"
        // The timer resumes two seconds after the restore, counting on from the saved curTime.
        timeHandler.sendEmptyMessageDelayed(88, 2000)
    }

    // 显示答题卡
    private fun showCardWindow() {
        // Once submitted, the answer sheet is replaced by the score page.
        if (hasSubmit) {
            showSubmitResult()
        } else {
            // Builds a new sheet each time from the current answer records and elapsed time; the
            // first lambda handles a tap on a question, and the trailing lambda is the hand-in
            // action.
            cardWindow = SpecialExamAnswerSheetWindow(
                this, curTime, banList.map { it.answerData },
                // 答题卡上题目点击监听
                { index ->
                    banner_exam.setCurrentItem(index, false)
                    // 题型名称
                    tv_genre_name.text = banList[index].examData.level2_genre_name.toString()
                    tv_exam_current.text = "${index + 1}/${banList.size}"
                    iv_exam_collect.setImageResource(
                        if (banList[index].examData.collect == 1) {
                            R.mipmap.ic_has_collected
                        } else {
                            R.mipmap.ic_no_collect
                        }
                    )
                }
            ) {
                // 交卷
                val doneList = banList.filter { it.answerData.is_right != 3 }
                when {
                    // Three cases: nothing answered is refused with a toast; everything answered
                    // is submitted at once; otherwise the user must confirm first.
                    doneList.isEmpty() -> ToastUtil.showToast(this, "不能交白卷哦~")
                    // Direct submit; the result comes back through the submitData observer.
                    doneList.size == banList.size -> vModel.submitAnswer(
                        type,
                        subId,
                        curTime,
                        banList.map { it.answerData },
                        paperId,
                        UserCache.curSubCate?.id,
                        level = level
                    )
                    else -> {
                        // The count is total minus answered, so with 10 questions and 7 answered
                        // the dialog names 3 open ones; confirming runs TipConfirmListener.
                        tipDialog = TipDialog(this).setContent("你还有${banList.size - doneList.size}道题没有答，是否提交？")
                            .setOnConfirm(TipConfirmListener(this))
                        tipDialog?.show()
                    }
                }
            }
            // Opens the sheet centred over the window, with tv_exam_card as the anchor view.
            cardWindow?.showAtLocation(tv_exam_card, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Switches to question mode with a light status bar and dark icons, hiding the score page.
     */
    private fun showQuestions() {
        ImmersionBar.with(this).statusBarColor(R.color.color_white_trans).statusBarDarkFont(true).init()
        ll_show_questions.visibility = View.VISIBLE
        ll_show_result.visibility = View.GONE
    }

    /**
     * Switches to the score page with a blue status bar and light icons.
     */
    private fun showSubmitResult() {
        ImmersionBar.with(this).statusBarColor(R.color.color_3c7bfc).statusBarDarkFont(false).init()
        ll_show_questions.visibility = View.GONE
        ll_show_result.visibility = View.VISIBLE
    }

    /**
     * Registers every observer: bus events for material dragging and a completed daily exam, then
     * the view-model results for the paper, collect, note, submit, score, analysis and error
     * report.
     */
    override fun dataObserver() {
        // 拖动材料时禁止滑动切题
        LiveEventBus.get<Boolean>("material_drag_state").observe(this) {
            // While material is being dragged, both banners stop taking swipes, so a drag does not
            // turn the page.
            banner_exam.setUserInputEnabled(!it)
            banner_wrong.setUserInputEnabled(!it)
        }
        // 完成练习
        LiveEventBus.get<String>("complete_daily_exam").observe(this) {
            // 反序列化
            val examItem = Gson().fromJson(it, ExamingRsp::class.java)
            MyLog.logI("完成练习->${examItem.result_id}")
            // A completed exam needs no clock; its score and per-question analysis are fetched
            // with the result_id from the event.
            tv_exam_time.visibility = View.GONE
            vModel.getSpecialExamResult(type, examItem.result_id)
            analysisModel.getLastPaperAnalysis(type, examItem.result_id)
            showLoading()
        }
        // A new paper, or a failure message, is handed to ExamObserveBlock or ExamFailureBlock.
        quickObserve(vModel.examingData) {
            onFailure(ExamFailureBlock(this@ExamActivity))
            observe(ExamObserveBlock(this@ExamActivity))
        }
        // The toggle is applied to whichever banner is visible, and then copied into the other
        // list by question id.
        quickObserveSuccess(vModel.collectData) {
            if (banner_exam.visibility == View.VISIBLE) {
                val examBean = banList[banner_exam.currentItem]
                // collect flips between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
                examBean.examData.collect = (examBean.examData.collect + 1) % 2
                // 处理错题列表（如果不是错题列表不用再找了）
                if (examBean.answerData.is_right != 1) {
                    // Only a question that is not right can also be in wrongList, so correct ones
                    // skip this search.
                    wrongList.forEach {
                        if (it.examData.id == examBean.examData.id) {
                            it.examData.collect = examBean.examData.collect
                        }
                    }
                }
                iv_exam_collect.setImageResource(
                    if (examBean.examData.collect == 1) {
                        R.mipmap.ic_has_collected
                    } else {
                        R.mipmap.ic_no_collect
                    }
                )
            } else {
                // 错题列表
                val examBean = wrongList[banner_wrong.currentItem]
                // 修改错题列表
                examBean.examData.collect = (examBean.examData.collect + 1) % 2
                // 处理答案列表
                banList.forEach {
                    // The wrong list shares question ids with banList, so the full paper gets the
                    // same collect state.
                    if (it.examData.id == examBean.examData.id) {
                        it.examData.collect = examBean.examData.collect
                    }
                }
                iv_exam_collect.setImageResource(
                    if (examBean.examData.collect == 1) {
                        R.mipmap.ic_has_collected
                    } else {
                        R.mipmap.ic_no_collect
                    }
                )
            }
            hideLoading()
        }
        // Stores the saved note on the question locally, so the page can show it without reloading
        // the paper.
        quickObserveSuccess(vModel.addNoteData) {
            ToastUtil.showToast(this, "做笔记成功~")
            val content = it?.data?.content
            MyLog.logI("做笔记->$content")
            // true代表在全部题目的banner中做笔记，false代表在错题banner中做笔记
            if (banner_exam.isVisible()) {
                // In the full paper, the note belongs to the page now shown.
                val examBean = banList[banner_exam.currentItem]
                // Creates the note list the first time a question gets a note, so the add below
                // has a target.
                if (examBean.examData.note == null) {
                    examBean.examData.note = arrayListOf()
                }
                val itemNote = it?.data ?: Note()
                if (examBean.myNote.isEmpty()) {
                    // 原先没有
                    examBean.examData.note?.add(itemNote)
                } else {
                    // An existing note of the user is replaced in place at myNoteIndex, not added
                    // a second time.
                    examBean.examData.note!!.set(examBean.myNoteIndex, itemNote)
                }
                banAdapter?.notifyItemChanged(banner_exam.currentItem)
                // For a wrong or unanswered question, wrongList is rebuilt from banList so the
                // review shows the same note.
                if (examBean.answerData.is_right != 1) {
                    // 非正确项，需要修改错题列表的笔记
                    wrongList.clear()
                    wrongList.addAll(banList.filter { it.answerData.is_right != 1 })
                    wrongAdapter?.notifyDataSetChanged()
                }
            } else {
                // 在错题中写笔记
                val itemNote = it?.data
                // In the review, the question is found by the note's list_id in both lists. If
                // more than one entry matches, the last one wins.
                if (itemNote != null) {
                    var allIndex = -1
                    banList.forEachIndexed { index, examBean ->
                        if (examBean.examData.id == itemNote.list_id) {
                            allIndex = index
                        }
                    }
                    var wrongIndex = -1
                    wrongList.forEachIndexed { index, examBean ->
                        if (examBean.examData.id == itemNote.list_id) {
                            wrongIndex = index
                        }
                    }
                    // allIndex is the banList position found above, and the note is written there.
                    val examBean = banList[allIndex]
                    if (examBean.examData.note == null) {
                        examBean.examData.note = arrayListOf()
                    }
                    if (examBean.myNote.isEmpty()) {
                        // 原先没有
                        examBean.examData.note?.add(itemNote)
                    } else {
                        examBean.examData.note!!.set(examBean.myNoteIndex, itemNote)
                    }
                    // 处理答案列表
                    banAdapter?.notifyItemChanged(allIndex)
                    // 处理错题列表
                    wrongAdapter?.notifyItemChanged(wrongIndex)
                }
            }
            // Closes the note editor only after the server accepted the note.
            addNoteWindow?.dismiss()
            hideLoading()
        }
        // A finished submit stops the clock, tells other screens through the bus, and, unless the
        // user is leaving, deletes the saved copy and fetches the score.
        quickObserveSuccess(vModel.submitData) {
            hideLoading()
            // Stops the one-second tick, so curTime stays at the value that was submitted.
            timeHandler.removeMessages(88)
            // 发送通知
            when (type) {
                // Only types 1 and 9 post a submit event, each on its own key.
                1 -> LiveEventBus.get<String>("special_submit_state").post("submitted")
                9 -> LiveEventBus.get<String>("affairs_submit_state").post("submitted")
            }
            // When the submit came from the back-press dialog, the screen is already closing, and
            // that path already deletes the saved copy.
            if (isBack) return@quickObserveSuccess
            // 提交成功后的处理
            lifecycleScope.launch(block = ExamSubmitBlock(this@ExamActivity))
            tv_exam_time.visibility = View.GONE
            ToastUtil.showToast(this, "提交完成~")
            // An empty result id is sent when the response has none.
            vModel.getSpecialExamResult(type, it?.result_id ?: "")
        }
        // Fills the score page, marks the paper as submitted, turns on the analysis for every
        // question and closes any open dialog or answer sheet.
        quickObserveSuccess(vModel.resultRsp) {
            it?.apply {
                tv_right_count.text = score.right_num.toString()
                tv_all_count.text = score.exam_num.toString()
                tv_all_time.text = score.exam_time.toString()
                tv_percent.text = "${score.correct}%"
                // 卡片列表
                resultList.clear()
                resultList.addAll(resultData)
                itemAdapter?.notifyDataSetChanged()
            }
            hideLoading()
            hasSubmit = true
            // From here, every page shows the right answer and the analysis.
            banList.forEach { it.showAnalysis = hasSubmit }
            banAdapter?.notifyDataSetChanged()
            // Both the confirm dialog and the answer sheet can still be open when the score
            // arrives.
            if (tipDialog != null) {
                tipDialog?.dismiss()
            }
            if (cardWindow != null) {
                cardWindow?.dismiss()
            }
            // 显示结果
            showSubmitResult()
        }
        // Rebuilds banList from a finished paper's analysis, with answers and analysis shown.
        quickObserveSuccess(analysisModel.lastPaperAnalysisData) {
            banList.clear()
            // Throws if the analysis arrives as null.
            subId = it!!.ques.sub_id
            // key is the 1-based question number, so the first item gets key 1.
            it.info.forEachIndexed { index, examItem ->
                val key = index + 1
                val memberAnswer = SpecialExamAnswerReq(
                    examItem.result.answer,
                    examItem.result.list_id,
                    examItem.result.is_right,
                    key,
                    user_answer = examItem.result.user_answer
                )
                // The stored answer string is split on commas, so "A,C" becomes the list ["A",
                // "C"].
                val list = ArrayList(examItem.result.user_answer.split(","))
                val newBean = ExamBean(
                    examItem,
                    memberAnswer,
                    showAnalysis = true,
                    user_answer = list
                )
                banList.add(newBean)
            }
            banAdapter?.notifyDataSetChanged()
            // Reads the first question to set the header, so the analysis has to contain at least
            // one question.
            tv_genre_name.text = banList[0].examData.level2_genre_name.toString()
            tv_exam_current.text = "1/${banList.size}"
            iv_exam_collect.setImageResource(
                if (banList[0].examData.collect == 1) {
                    R.mipmap.ic_has_collected
                } else {
                    R.mipmap.ic_no_collect
                }
            )
            hideLoading()
        }
        // The error report is done, so its window closes.
        quickObserveSuccess(vModel.errorCorrectionData) {
            ToastUtil.showToast(this, "提交成功，感谢支持")
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    override fun getLayoutId() = R.layout.activity_exam

    /**
     * Reads type from the intent and picks how the paper is obtained.
     */
    override fun initData() {
        type = intent.getIntExtra("type", 0)
        when (type) {
            // Special practice: a saved copy for this level and exam_id is used if it holds
            // questions, or else a new paper is requested.
            1 -> {
                level = intent.getIntExtra("level", 0)
                paperId = intent.getIntExtra("exam_id", 0)
                lifecycleScope.launch {
                    // 开启协程查询缓存
                    val examDao = DBUtils.getExamDao()
                    // The saved copy is read inside lifecycleScope, so the lookup ends with the
                    // activity.
                    cacheExam = examDao.getCacheExam(level, paperId)
                    // 判断是否存在缓存答案
                    if (cacheExam?.examCacheData?.exams.isNullOrEmpty()) {
                        // 没有缓存再去请求
                        banner_exam.post {
                            // Posted to banner_exam, so the request and the loading view start
                            // from the view's message queue once the lookup finishes.
                            vModel.getSpecialExam(type, level, paperId)
                            showLoading()
                        }
                    } else {
                        // The timer resumes from the saved elapsed seconds, defaulting to 0.
                        curTime = cacheExam?.examCacheData?.hasGoneTime ?: 0L
                        // 有缓存后执行
                        banner_exam.post {
                            MyLog.logI("cacheExam setCacheData->主键id：${cacheExam?.id}")
                            // Safe to unwrap here, because the branch above already found a saved
                            // copy holding questions.
                            setCacheData(cacheExam!!)
                        }
                    }
                }
            }
            // Current-affairs practice never reads a level from the intent, so its saved copy is
            // keyed on level 0 and exam_id.
            9 -> {
                base_title.setTitleText("时政刷题")
                paperId = intent.getIntExtra("exam_id", 0)
                lifecycleScope.launch {
                    // 开启协程查询缓存
                    val examDao = DBUtils.getExamDao()
                    cacheExam = examDao.getCacheExam(level, paperId)
                    // 判断是否存在缓存答案
                    if (cacheExam?.examCacheData?.exams.isNullOrEmpty()) {
                        // 没有缓存再去请求
                        banner_exam.post {
                            // The request itself uses level 3.
                            vModel.getSpecialExam(type, 3, paperId)
                            showLoading()
                        }
                    } else {
                        curTime = cacheExam?.examCacheData?.hasGoneTime ?: 0L
                        // 有缓存后执行
                        banner_exam.post {
                            MyLog.logI("cacheAffairs setCacheData->主键id：${cacheExam?.id}")
                            setCacheData(cacheExam!!)
                        }
                    }
                }
            }
            else -> {
                // Random practice never reads a saved copy and always asks for a new paper at
                // level 3.
                base_title.setTitleText("随机练习")
                paperId = intent.getIntExtra("exam_id", 0)
                vModel.getSpecialExam(type, 3, paperId)
                showLoading()
            }
        }
    }

    /**
     * Wires the header buttons, paging, both adapters, the review switches and the score-page
     * grid.
     */
    override fun initView() {
        // 返回
        iv_exam_back.setOnClick {
            // 退出练习
            onBackPressed()
        }
        // 收藏
        iv_exam_collect.setOnClick {
            // Collects the question on whichever banner is visible; the result comes back through
            // collectData.
            if (banner_exam.visibility == View.VISIBLE) {
                vModel.collectExam(banList[banner_exam.currentItem].examData.id, subId, type)
            } else {
                vModel.collectExam(wrongList[banner_wrong.currentItem].examData.id, subId, type)
            }
            showLoading()
        }
        // 笔记
        iv_exam_note.setOnClick {
            // Opens a new note window for each tap.
            EditNoteWindow(this).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        // 设置字体大小
        iv_exam_setting.setOnClick {
            // The text-size window is built once and reused.
            if (settingWindow == null) {
                settingWindow =
                    SettingTextSizeWindow(this, SettingTextSizeCallback(this))
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        // 上一题
        tv_exam_last.setOnClickListener {
            // Steps back on the visible banner, staying put on the first page.
            if (banner_exam.isVisible()) {
                if (banner_exam.currentItem > 0) {
                    banner_exam.currentItem -= 1
                }
            } else {
                if (banner_wrong.currentItem > 0) {
                    banner_wrong.currentItem -= 1
                }
            }
        }
        // 答题卡
        tv_exam_card.setOnClick {
            showCardWindow()
        }
        // 下一题
        tv_exam_next.setOnClickListener {
            if (banner_exam.isVisible()) {
                if (banner_exam.currentItem < banList.size - 1) {
                    // 还有题
                    banner_exam.currentItem += 1
                } else {
                    // Past the last question, this shows the score page after a submit, or the
                    // answer sheet before one.
                    if (hasSubmit) {
                        // 已经提交过
                        showSubmitResult()
                    } else {
                        // 还没有提交过
                        showCardWindow()
                    }
                }
            } else {
                // In the review, the last wrong question leads back to the score page.
                if (banner_wrong.currentItem < wrongList.size - 1) {
                    // 还有题
                    banner_wrong.currentItem += 1
                } else {
                    showSubmitResult()
                }
            }
        }
        // The full-paper adapter grades each pick and moves on, and opens note and error-report
        // windows for a page.
        banAdapter = ExamAdapter(this, banList)
            // 点A、B、C、D后就跳下一题
            .setGoNext {
                // Grades locally: an empty user_answer gives 3, a user_answer equal to answer
                // gives 1, and anything else gives 2.
                it.is_right = when {
                    // 未答
                    it.user_answer.isEmpty() -> {
                        3
                    }
                    // 回答正确
                    it.answer == it.user_answer -> {
                        1
                    }
                    // 回答错误
                    else -> {
                        2
                    }
                }
                // After the last question, the answer sheet opens instead of turning the page.
                if (banner_exam.currentItem < banList.size - 1) {
                    banner_exam.currentItem = banner_exam.currentItem + 1
                } else {
                    showCardWindow()
                }
            }.setAddNote { pos, oldNote ->
                addNoteWindow = AddNoteWindow(
                    this,
                    oldNote,
                    AddNoteCallback(
                        this,
                        pos
                    )
                )
                // The window is anchored to iv_exam_note and centred.
                addNoteWindow?.showAtLocation(
                    iv_exam_note,
                    Gravity.CENTER,
                    0,
                    0
                )
            }.setErrorCorrection {
                // The page position passed in picks the question that ErrorCorrectionCallback
                // reports.
                errorCorrectionWindow =
                    ErrorCorrectionWindow(this, ErrorCorrectionCallback(this, it))
                errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }
        // Binds the banner to this activity's lifecycle and sets the full-paper adapter.
        banner_exam.addBannerLifecycleObserver(this).setAdapter(banAdapter, false)
        banner_exam.setScrollTime(500)
        banner_exam.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the header in step with the page shown: type name, position and collect icon.
            override fun onPageSelected(position: Int) {
                // 题型名称
                tv_genre_name.text = banList[position].examData.level2_genre_name.toString()
                // 第几道题
                tv_exam_current.text = "${position + 1}/${banList.size}"
                iv_exam_collect.setImageResource(
                    if (banList[position].examData.collect == 1) {
                        R.mipmap.ic_has_collected
                    } else {
                        R.mipmap.ic_no_collect
                    }
                )
            }
        })
        // 错题分析
        tv_wrong_analysis.setOnClick {
            // With every question right there is nothing to review, so the banners are left as
            // they are.
            if (banList.all { it.answerData.is_right == 1 }) {
                ToastUtil.showToast(this, "恭喜你全部回答正确哦~")
                return@setOnClick
            }
            banner_exam.gone()
            banner_wrong.show()
            // The review adapter and its listeners are created only once, so wrongList is filled
            // from banList on the first open only; later opens reuse it.
            if (wrongAdapter == null) {
                wrongList.clear()
                wrongList.addAll(banList.filter { it.answerData.is_right != 1 })
                wrongAdapter = ExamAdapter(this@ExamActivity, wrongList)
                    .setAddNote(WrongAddNoteListener(this))
                    .setErrorCorrection(WrongErrorCorrectionListener(this))
                banner_wrong.addBannerLifecycleObserver(this)
                    .setAdapter(wrongAdapter, false)
                banner_wrong.addOnPageChangeListener(WrongPageChangeListener(this))
            }
            banner_wrong.setCurrentItem(0, false)
            tv_genre_name.text = wrongList[0].examData.level2_genre_name.toString()
            // The header shows the question's number in the whole paper, so the first wrong one
            // being question 5 of 20 reads "5/20".
            tv_exam_current.text = "${wrongList[0].answerData.key}/${banList.size}"
            iv_exam_collect.setImageResource(
                if (wrongList[0].examData.collect == 1) {
                    R.mipmap.ic_has_collected
                } else {
                    R.mipmap.ic_no_collect
                }
            )
            showQuestions()
        }
        // Returns to the full paper from its first question and hides the review banner.
        tv_all_analysis.setOnClick {
            banner_exam.visibility = View.VISIBLE
            banner_exam.setCurrentItem(0, false)
            tv_genre_name.text = banList[0].examData.level2_genre_name.toString()
            tv_exam_current.text = "1/${banList.size}"
            iv_exam_collect.setImageResource(
                if (banList[0].examData.collect == 1) {
                    R.mipmap.ic_has_collected
                } else {
                    R.mipmap.ic_no_collect
                }
            )
            banner_wrong.visibility = View.GONE
            showQuestions()
        }
        // 继续练习
        tv_continue_exam.setOnClick {
            // Starts a new copy of this screen with the same type, level and exam_id, and closes
            // this one.
            val intent = Intent(this, ExamActivity::class.java)
            IntentHelper.fillIntent(intent, arrayOf("type" to type, "level" to level, "exam_id" to paperId))
            startActivity(intent)
            finish()
        }
        // Tapping a result card opens the full paper at that card's position, so resultList and
        // banList are expected to share an order.
        itemAdapter =
            CardItemAdapter(
                this@ExamActivity,
                resultList
            ) { position ->
                // 结果卡片上题目点击监听
                banner_exam.show()
                banner_wrong.gone()
                banner_exam.setCurrentItem(position, false)
                // 题型名称
                tv_genre_name.text = banList[position].examData.level2_genre_name.toString()
                tv_exam_current.text = "${position + 1}/${banList.size}"
                iv_exam_collect.setImageResource(
                    if (banList[position].examData.collect == 1) {
                        R.mipmap.ic_has_collected
                    } else {
                        R.mipmap.ic_no_collect
                    }
                )
                showQuestions()
            }
        rv_items.adapter = itemAdapter
        // Lays the cards out in rows of five.
        rv_items.layoutManager =
            GridLayoutManager(this@ExamActivity, 5)
    }

    /**
     * After a submit, back returns to the score page first and only then leaves; before a submit,
     * it asks whether to quit.
     */
    override fun onBackPressed() {
        if (hasSubmit) {
            // 已经提交过
            if (ll_show_result.visibility == View.VISIBLE) {
                // 当前界面是结果界面，直接返回
                super.onBackPressed()
            } else {
                // 回到结果界面
                showSubmitResult()
            }
        } else {
            // 未提交
            TipDialog(this).setContent("是否退出练习？").setOnConfirm {
                // Makes the submitData observer skip the score fetch, since the screen is closing.
                isBack = true
                // 专项练习，退出默认提交
                when (type) {
                    // Only special practice hands in on exit, and only if at least one question is
                    // answered.
                    1 -> if (banList.any { it.answerData.is_right != 3 }) {
                        vModel.submitAnswer(
                            type,
                            subId,
                            curTime,
                            banList.map { it.answerData },
                            paperId,
                            UserCache.curSubCate?.id,
                            level = level
                        )
                        // Set right away so onPause and onDestroy do not save or flag this paper
                        // again.
                        hasSubmit = true
                        lifecycleScope.launch(block = ExamSubmitBlock(this@ExamActivity))
                        showLoading()
                    }
                }
                // Leaves at once, without waiting for the submit to return.
                super.onBackPressed()
            }.show()
        }
    }

    /**
     * The timer is cleared before saveExam, so the saved curTime is final.
     */
    override fun onDestroy() {
        MyLog.logI("examPage:onDestroy")
        timeHandler.removeCallbacksAndMessages(null)
        // An unsubmitted special practice clears the in-progress flag that onPause set.
        if (type == 1 && !hasSubmit) {
            UserCache.hasExercise = false
        }
        saveExam()
        super.onDestroy()
    }

    /**
     * Saves progress each time the screen leaves the foreground and records which special paper is
     * open.
     */
    override fun onPause() {
        super.onPause()
        MyLog.logI("examPage:onPause")
        // Marks an unfinished special practice as in progress, with its level and paper id.
        if (type == 1 && !hasSubmit) {
            UserCache.hasExercise = true
            UserCache.speExamLevel = level
            UserCache.speExamId = paperId
        }
        saveExam()
    }

    /**
     * Returning to the screen clears the in-progress flag that onPause set.
     */
    override fun onResume() {
        super.onResume()
        if (type == 1 && !hasSubmit) {
            UserCache.hasExercise = false
        }
    }

    /** Counts the seconds spent (message 88, once a second) and shows them as mm:ss. */
    class TimeHandler(val act: ExamActivity) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Other message codes are ignored.
            if (msg.what != 88) return
            act.curTime++
            act.tv_exam_time.text = String.format("%02d:%02d", act.curTime / 60, act.curTime % 60)
            // Queues the next tick, so the count keeps going until message 88 is removed.
            sendEmptyMessageDelayed(88, 1000)
        }
    }

    /** The paper could not be fetched: the message is shown and the loading closed. */
    class ExamFailureBlock(val act: ExamActivity) : (String?) -> Unit {
        /**
         * A null message is shown as an empty string.
         */
        override fun invoke(msg: String?) = act.showDataFail(msg ?: "")
    }

    /** A fresh paper: one page per question, unanswered, numbered from 1; the clock starts. */
    class ExamObserveBlock(val act: ExamActivity) : (ExamingRsp?) -> Unit {
        /**
         * Loading is hidden first, so it also closes on a null or empty paper.
         */
        override fun invoke(rsp: ExamingRsp?) {
            act.hideLoading()
            rsp ?: return
            act.subId = rsp.sub_id
            act.banList.clear()
            // key i + 1 numbers the questions from 1, and each answer record starts with the
            // correct answer and the question id.
            rsp.data.forEachIndexed { i, e ->
                act.banList.add(ExamBean(e, SpecialExamAnswerReq(answer = e.answer, list_id = e.id, key = i + 1)))
            }
            act.banAdapter?.notifyDataSetChanged()
            // An empty paper only shows a toast; the header stays untouched and the timer is not
            // started.
            if (act.banList.isEmpty()) {
                ToastUtil.showToast(act, "暂无题目~")
                return
            }
            act.banner_exam.setCurrentItem(0, false)
            act.tv_genre_name.text = act.banList[0].examData.level2_genre_name
            act.tv_exam_current.text = "1/${act.banList.size}"
            act.iv_exam_collect.setImageResource(
                if (act.banList[0].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
            )
            // Any pending tick is removed before a new one is queued, so only one tick runs at a
            // time.
            act.timeHandler.removeMessages(88)
            act.timeHandler.sendEmptyMessageDelayed(88, 1000)
        }
    }

    /** 交卷 with unanswered questions confirmed. */
    class TipConfirmListener(val act: ExamActivity) : (View) -> Unit {
        override fun invoke(v: View) {
            // Submits the current answers with the elapsed time; the result arrives through
            // submitData.
            act.vModel.submitAnswer(
                act.type, act.subId, act.curTime, act.banList.map { it.answerData }, act.paperId,
                UserCache.curSubCate?.id, level = act.level
            )
            act.showLoading()
        }
    }

    /** A text size picked: every page of both lists takes it. */
    class SettingTextSizeCallback(val act: ExamActivity) : (Float) -> Unit {
        override fun invoke(size: Float) {
            // Stores the size on every entry of both lists, then redraws both adapters.
            act.banList.forEach { it.txtSize = size }
            act.wrongList.forEach { it.txtSize = size }
            act.banAdapter?.notifyDataSetChanged()
            act.wrongAdapter?.notifyDataSetChanged()
        }
    }

    /** Saves the note written for page [pos] of the paper. */
    class AddNoteCallback(val act: ExamActivity, val pos: Int) : (String) -> Unit {
        override fun invoke(content: String) {
            // pos indexes banList, so it has to be a page of the full-paper banner.
            act.vModel.addNote(act.banList[pos].examData.id, act.type, content, act.level, act.subId)
            act.showLoading()
        }
    }

    /** Sends the fault reported for page [pos] of the paper. */
    class ErrorCorrectionCallback(val act: ExamActivity, val pos: Int) : (String) -> Unit {
        override fun invoke(content: String) {
            // The report is keyed by the question's list_id from its answer record.
            act.vModel.setCorrectionOrNote(act.banList[pos].answerData.list_id, content)
            act.showLoading()
        }
    }

    /** 记笔记 on a page of the wrong-question review. */
    class WrongAddNoteListener(val act: ExamActivity) : (Int, String) -> Unit {
        override fun invoke(pos: Int, oldNote: String) {
            // Builds a new note window with the existing note text, and its callback saves the
            // note for the review page pos.
            act.addNoteWindow = AddNoteWindow(act, oldNote) {
                // pos indexes wrongList here, not banList.
                act.vModel.addNote(act.wrongList[pos].examData.id, act.type, it, act.level, act.subId)
                act.showLoading()
            }
            act.addNoteWindow?.showAtLocation(act.iv_exam_note, Gravity.CENTER, 0, 0)
        }
    }

    /** 纠错 on a page of the wrong-question review. */
    class WrongErrorCorrectionListener(val act: ExamActivity) : (Int) -> Unit {
        override fun invoke(pos: Int) {
            act.errorCorrectionWindow = ErrorCorrectionWindow(act) {
                // pos indexes wrongList, which shares list ids with banList.
                act.vModel.setCorrectionOrNote(act.wrongList[pos].answerData.list_id, it)
                act.showLoading()
            }
            act.errorCorrectionWindow?.showAtLocation(act.iv_exam_note, Gravity.CENTER, 0, 0)
        }
    }

    /** The header follows the wrong-question page shown (its number in the whole paper). */
    class WrongPageChangeListener(val act: ExamActivity) : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {
            val bean = act.wrongList[position]
            act.tv_genre_name.text = bean.examData.level2_genre_name
            // Uses the stored key, so the number matches the question's place in the whole paper,
            // not its place in the review.
            act.tv_exam_current.text = "${bean.answerData.key}/${act.banList.size}"
            act.iv_exam_collect.setImageResource(
                if (bean.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
            )
        }
    }

    /** After a submit the cached unfinished copy of this paper is dropped. */
    class ExamSubmitBlock(val act: ExamActivity) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val examDao = DBUtils.getExamDao()
            // The saved copy is found by the same level and paper key used by saveExam, and
            // deleted if present.
            examDao.getCacheExam(act.level, act.paperId)?.let { examDao.deleteCacheExam(it) }
        }
    }
}
