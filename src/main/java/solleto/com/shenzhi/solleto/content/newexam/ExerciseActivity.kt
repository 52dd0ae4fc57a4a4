/*
 * Runs a question practice screen: it loads a question set, lets the user answer, collect and
 * annotate questions, submits the answers and then shows a score page plus per-question analysis.
 * Network work goes through ExamingViewModel and PaperExamViewModel. dataObserver reacts to their
 * results and to LiveEventBus events by rewriting banList and wrongList and refreshing the two
 * banners and the answer-card grid. initData picks a loading path by type, restoring an unfinished
 * set from the local exam cache where one exists, and initView wires clicks and page listeners. A
 * Handler counts elapsed seconds into hasGoneTime. onPause and onDestroy write unsubmitted
 * progress back to the cache.
 */
package solleto.com.shenzhi.solleto.content.newexam

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.isVisible
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_exercise.*
import kotlinx.coroutines.launch
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.ExamCache
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.CardItemAdapter
import solleto.com.shenzhi.solleto.content.newexercise.ExerciseAdapter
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

class ExerciseActivity : BaseActivity() {
    /**
     * Selects the loading branch in initData and which bus event is posted after a submit. Type 2
     * is never cached and hides the continue button; only type 1 touches the UserCache exercise
     * flags.
     */
    private var type = 0         //1特训，2随机练习,8易错题,9时政

    /**
     * Read from the intent for types 1, 2 and 9. Together with level it forms the key used to
     * read, write and delete the cached set.
     */
    private var examId = 0

    /**
     * Only read from the intent for type 1. For the other types it stays 0, but it is still used
     * as part of the cache key and is sent with notes and submissions.
     */
    private var level = 0

    /**
     * Comes from the loaded set, the analysis data or the cache. It is sent with collect, note and
     * submit requests.
     */
    private var subId = 0

    //订阅题目列表
    @BindViewModel
    lateinit var vModel: ExamingViewModel

    //组卷题库获取分析数据
    @BindViewModel
    lateinit var analysisModel: PaperExamViewModel

    /**
     * Pages over banList on banner_exam. It is created in initView, so observers that fire earlier
     * reach it through safe calls.
     */
    private var banAdapter: ExerciseAdapter? = null

    /**
     * One ExamBean per question in page order, so banner_exam.currentItem indexes it directly. It
     * is the source for the answer sheet, submission, the cache and the card-grid jumps.
     */
    private val banList = ArrayList<ExamBean>()

    /**
     * Built the first time the wrong-answer view opens and reused afterwards. It drives
     * banner_wrong.
     */
    private var wrongAdapter: ExerciseAdapter? = null

    /**
     * Entries taken from banList whose is_right is not 1. Kotlin's filter keeps the same ExamBean
     * objects rather than copies.
     */
    private val wrongList = ArrayList<ExamBean>()

    private var settingWindow: SettingTextSizeWindow? = null

    private var tipDialog: TipDialog? = null

    private var cardWindow: SpecialExamAnswerSheetWindow? = null

    private var addNoteWindow: AddNoteWindow? = null

    private var errorCorrectionWindow: ErrorCorrectionWindow? = null

    private var gapFillWindow: GapFillWindow? = null

    //答题卡适配器
    private var itemAdapter: CardItemAdapter<ExamResultRsp.ResultData>? = null

    //答题结果列表
    private val resultList: MutableList<ExamResultRsp.ResultData> = ArrayList()

    /**
     * Becomes true once results arrive or when a type 1 set is submitted on exit. After that, the
     * next and card actions show the result page instead of the answer sheet, and saveExam stops
     * caching.
     */
    private var hasSubmit = false

    /**
     * Index of the page shown before the latest onPageSelected, so the page being left can have
     * its analysis switched on.
     */
    private var lastPosition = 0

    /**
     * Set when the user confirms leaving. The submit observer then skips the toast, the result
     * fetch and the cache clean-up.
     */
    private var isBack = false

    //计时
    private val timeHandler = object : Handler(Looper.getMainLooper()) {
        // Each message 88 adds one second and queues the next one a second later, so the count
        // runs until message 88 is removed. Removing it in onDestroy and after a submit stops the
        // clock.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 88) {
                hasGoneTime++
                sendEmptyMessageDelayed(88, 1000)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exercise
    }

    /**
     * Registers every observer once. Each success callback hides the loading indicator that the
     * matching request showed.
     */
    override fun dataObserver() {
        // While a material panel is being dragged, swiping is turned off on both banners so the
        // drag is not taken as a page change.
        LiveEventBus.get<Boolean>("material_drag_state").observe(this, Observer {
            banner_exam.setUserInputEnabled(!it)
            banner_wrong.setUserInputEnabled(!it)
        })
        //完成练习，获取结果
        LiveEventBus.get<String>("complete_daily_exam").observe(this, Observer {
            // The event carries an ExamingRsp as JSON; only its result_id is used here.
            val examingRsp = Gson().fromJson(it, ExamingRsp::class.java)
            MyLog.logI("完成练习->${examingRsp.result_id}")
            tv_exam_time.visibility = View.GONE
            // Both requests use the same result_id. Their replies arrive in the resultRsp and
            // lastPaperAnalysisData observers, which fill the score page and rebuild banList.
            vModel.getSpecialExamResult(type, examingRsp.result_id)
            analysisModel.getLastPaperAnalysis(type, examingRsp.result_id)
            showLoading()
        })
        //获取题目列表
        quickObserve(vModel.examingData) {
            // A failed load leaves the user with the continue button, which restarts this screen
            // with the same arguments.
            onFailure {
                hideLoading()
                tv_continue_exam.visibility = View.VISIBLE
            }
            observe {
                showExams(it)
            }
        }
        //收藏题目
        quickObserveSuccess(vModel.collectData) {
            // Whichever banner is visible decides which list holds the question that was just
            // collected.
            if (banner_exam.visibility == View.VISIBLE) {
                //先把收藏的结果赋值
                val curExamBean =
                    banList[banner_exam.currentItem]
                // The flag flips between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0.
                curExamBean.examData.collect = (curExamBean.examData.collect + 1) % 2
                //找到收藏id所对应的错题中的题目，一并收藏一下
                if (curExamBean.answerData.is_right != 1) {
                    //找到错题页面上当前题目的收藏id，修改
                    wrongList.forEach {
                        // Only questions not answered correctly can be in wrongList, so the
                        // matching entry there is given the same flag by id.
                        if (it.examData.id == curExamBean.examData.id) {
                            it.examData.collect = curExamBean.examData.collect
                        }
                    }
                }
                iv_exam_collect.setImageResource(
                    if (curExamBean.examData.collect == 1) R.mipmap.ic_has_collected
                    else R.mipmap.ic_no_collect
                )
            } else {
                // Same toggle on the wrong-answer page, then mirrored by id into banList so both
                // views agree.
                wrongList[banner_wrong.currentItem].let {
                    it.examData.collect = (it.examData.collect + 1) % 2
                    //找到答题页面上当前题目的收藏id，修改
                    banList.forEach { bean ->
                        if (bean.examData.id == it.examData.id) {
                            bean.examData.collect = it.examData.collect
                        }
                    }
                    iv_exam_collect.setImageResource(
                        if (it.examData.collect == 1) R.mipmap.ic_has_collected
                        else R.mipmap.ic_no_collect
                    )
                }
            }
            hideLoading()
        }
        //做笔记
        quickObserveSuccess(vModel.addNoteData) {
            ToastUtil.showToast(this, "做笔记成功~")
            MyLog.logI("做笔记->${it?.data?.content}")
            // On the question page the note goes to the current banList entry.
            if (banner_exam.isVisible()) {
                banList[banner_exam.currentItem].let { bean ->
                    if (bean.examData.note == null) {
                        bean.examData.note = ArrayList()
                    }
                    // An empty myNote means the user has no note on this question yet, so the
                    // reply is appended. Otherwise it replaces the entry at myNoteIndex.
                    if (bean.myNote.isEmpty()) {
                        bean.examData.note?.add(it?.data ?: Note())
                    } else {
                        bean.examData.note!![bean.myNoteIndex] = it?.data ?: Note()
                    }
                    banAdapter?.notifyItemChanged(banner_exam.currentItem)
                    // A question that was not answered correctly also appears in wrongList, so
                    // that list is rebuilt from banList to show the new note.
                    if (bean.answerData.is_right != 1) {
                        wrongList.clear()
                        wrongList.addAll(banList.filter { item ->
                            item.answerData.is_right != 1
                        })
                        wrongAdapter?.notifyDataSetChanged()
                    }
                }
            } else {
                //在错题页面做笔记，同步更新两个列表中的题目
                var position = -1
                // Both lists are searched by matching examData.id against the note's list_id. Each
                // loop keeps overwriting its index, so the last match wins.
                var banPosition = -1
                val data = it?.data
                if (data != null) {
                    banList.forEachIndexed { index, bean ->
                        if (bean.examData.id == data.list_id) {
                            banPosition = index
                        }
                    }
                    wrongList.forEachIndexed { index, bean ->
                        if (bean.examData.id == data.list_id) {
                            position = index
                        }
                    }
                    // The note is stored on the banList entry, and both adapters are refreshed at
                    // their own indices.
                    banList[banPosition].let { bean ->
                        if (bean.examData.note == null) {
                            bean.examData.note = ArrayList()
                        }
                        if (bean.myNote.isEmpty()) {
                            bean.examData.note?.add(data)
                        } else {
                            bean.examData.note!![bean.myNoteIndex] = data
                        }
                        banAdapter?.notifyItemChanged(banPosition)
                        wrongAdapter?.notifyItemChanged(position)
                    }
                }
            }
            // The note window is closed only after the server has confirmed the note.
            addNoteWindow?.dismiss()
            hideLoading()
        }
        //提交答题卡
        quickObserveSuccess(vModel.submitData) {
            hideLoading()
            // Stops the elapsed-time clock once the answers are accepted.
            timeHandler.removeMessages(88)
            // Other screens are told that a type 1 or type 9 set was submitted; other types post
            // nothing.
            if (type == 1) {
                LiveEventBus.get<String>("special_submit_state").post("submitted")
            } else if (type == 9) {
                LiveEventBus.get<String>("affairs_submit_state").post("submitted")
            }
            // On an exit submit the activity is already finishing, so no result is requested or
            // shown.
            if (!isBack) {
                lifecycleScope.launch {
                    // Deletes the cached copy of this set so it is not offered for resuming.
                    submitSuccessJob(this@ExerciseActivity)
                }
                tv_exam_time.visibility = View.GONE
                ToastUtil.showToast(this, "提交完成~")
                // A missing result_id is sent as an empty string.
                vModel.getSpecialExamResult(type, it?.result_id ?: "")
            }
        }
        //获取答案结果
        quickObserveSuccess(vModel.resultRsp) {
            if (it != null) {
                // Fills the score page from the result summary. The card grid shows one cell per
                // entry in resultData.
                tv_right_count.text = it.score.right_num.toString()
                tv_all_count.text = it.score.exam_num.toString()
                tv_all_time.text = it.score.exam_time.toString()
                tv_percent.text = "${it.score.correct}%"
                resultList.clear()
                resultList.addAll(it.resultData)
                itemAdapter?.notifyDataSetChanged()
            }
            hideLoading()
            // Marking the set submitted here turns on analysis for every page and changes what the
            // next, card and back actions do.
            hasSubmit = true
            banList.forEach { bean ->
                bean.showAnalysis = hasSubmit
            }
            banAdapter?.notifyDataSetChanged()
            // Both the confirm dialog and the answer sheet may still be open when the result
            // arrives.
            tipDialog?.dismiss()
            cardWindow?.dismiss()
            showSubmitResult()
        }
        //获取分析结果
        quickObserveSuccess(analysisModel.lastPaperAnalysisData) {
            //更新列表为分析的结构
            banList.clear()
            // The analysis replaces banList with fresh ExamBeans. Each takes its stored result, a
            // key of index + 1, and user_answer split on commas: for example "A,C" becomes
            // ["A","C"].
            subId = it!!.ques.sub_id
            for ((index, exam) in it.info.withIndex()) {
                banList.add(
                    ExamBean(
                        exam,
                        SpecialExamAnswerReq(
                            answer = exam.result.answer,
                            list_id = exam.result.list_id,
                            is_right = exam.result.is_right,
                            key = index + 1,
                            user_answer = exam.result.user_answer
                        ),
                        showAnalysis = true,
                        user_answer = ArrayList(
                            exam.result.user_answer.split(
                                ","
                            )
                        )
                    )
                )
            }
            banAdapter?.notifyDataSetChanged()
            // Header and collect icon are reset to the first question of the rebuilt list.
            tv_genre_name.text = banList[0].examData.level2_genre_name.toString()
            tv_exam_current.text = "1/${banList.size}"
            iv_exam_collect.setImageResource(
                if (banList[0].examData.collect == 1) R.mipmap.ic_has_collected
                else R.mipmap.ic_no_collect
            )
            hideLoading()
        }
        //获取易错题列表
        quickObserve(vModel.easyWrongListData) {
            // With no record the screen cannot show anything, so it closes after the toast.
            onFailure {
                hideLoading()
                ToastUtil.showToast(this@ExerciseActivity, "暂无易错题记录哦~")
                finish()
            }
            observe {
                showExams(it)
            }
        }
        //易错题做完后，询问是否重置记录
        LiveEventBus.get<String>("easy_wrong_over").observe(this, Observer {
            // Confirming clears the type 8 record, and the reset observer then reloads the list.
            // Cancelling closes the screen.
            TipDialog(this)
                .setContent("已做完，是否重置？")
                .setOnConfirmListener {
                    vModel.resetSpecialRecord(8)
                }
                .setOnCancel {
                    finish()
                }
                .show()
        })
        //重置易错题完成回调
        quickObserveSuccess(vModel.resetRecordData) {
            ToastUtil.showToast(this, "重置成功~")
            // Requests the error-prone list again after the reset; the reply goes through
            // showExams.
            vModel.getAppEasyExam()
        }
        //提交纠错
        quickObserveSuccess(vModel.errorCorrectionData) {
            // The correction window stays open until the server accepts the report.
            ToastUtil.showToast(this, "提交成功，感谢支持")
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    //已用时间
    private var hasGoneTime: Long = 0

    /**
     * Each type takes its own path. Types 1 and 9 try the local cache first and fetch only when it
     * has no questions. Type 8 loads the error-prone list. Every other type always fetches.
     */
    override fun initData() {
        type = intent.getIntExtra("type", 0)
        // Type 2 is random practice and never offers the continue button.
        tv_continue_exam.visibility =
            if (type == 2) View.GONE
            else View.VISIBLE
        when (type) {
            1 -> {
                level = intent.getIntExtra("level", 0)
                examId = intent.getIntExtra("exam_id", 0)
                // The database read runs in a coroutine. The follow-up UI work is queued with
                // banner_exam.post so it runs on the banner's message queue.
                lifecycleScope.launch {
                    cacheExam = DBUtils.getExamDao().getCacheExam(level, examId)
                    // A missing row and a row with an empty exam list are treated the same way and
                    // lead to a network fetch.
                    if (cacheExam?.examCacheData?.exams.isNullOrEmpty()) {
                        banner_exam.post {
                            vModel.getSpecialExam(type, level, examId)
                            showLoading()
                        }
                    } else {
                        // Restores the elapsed seconds so the clock continues from the cached
                        // value.
                        hasGoneTime = cacheExam?.examCacheData?.hasGoneTime ?: 0L
                        banner_exam.post {
                            MyLog.logI("cacheExam setCacheData->主键id：${cacheExam?.id}")
                            setCacheData(cacheExam!!)
                        }
                    }
                }
            }
            8 -> {
                base_title.setTitleText("易错题")
                vModel.getAppEasyExam()
                showLoading()
            }

            9 -> {
                base_title.setTitleText("时政刷题")
                examId = intent.getIntExtra("exam_id", 0)
                lifecycleScope.launch {
                    // level is not read from the intent in this branch, so the lookup uses its
                    // current value. The fetch passes 3 as the level argument.
                    cacheExam = DBUtils.getExamDao().getCacheExam(level, examId)
                    if (cacheExam?.examCacheData?.exams.isNullOrEmpty()) {
                        banner_exam.post {
                            vModel.getSpecialExam(type, 3, examId)
                            showLoading()
                        }
                    } else {
                        hasGoneTime = cacheExam?.examCacheData?.hasGoneTime ?: 0L
                        banner_exam.post {
                            MyLog.logI("cacheAffairs setCacheData->主键id：${cacheExam?.id}")
                            setCacheData(cacheExam!!)
                        }
                    }
                }
            }

            else -> {
                base_title.setTitleText("随机练习")
                examId = intent.getIntExtra("exam_id", 0)
                // Reached for type 2 and for any type without its own branch.
                vModel.getSpecialExam(type, 3, examId)
                showLoading()
            }
        }
    }

    //注册点击事件
    override fun initView() {
        //返回
        iv_exam_back.setOnClick {
            // Goes through onBackPressed so the exit confirmation and submit-on-exit logic apply.
            onBackPressed()
        }
        //收藏
        iv_exam_collect.setOnClick {
            // The collect request targets the question on whichever banner is visible; the result
            // is applied in the collectData observer.
            if (banner_exam.visibility == View.VISIBLE) {
                vModel.collectExam(
                    banList[banner_exam.currentItem].examData.id,
                    subId,
                    type
                )
            } else {
                vModel.collectExam(
                    wrongList[banner_wrong.currentItem].examData.id,
                    subId,
                    type
                )
            }
            showLoading()
        }
        //做笔记
        iv_exam_note.setOnClick {
            EditNoteWindow(this).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        //设置字体大小
        iv_exam_setting.setOnClick {
            // Created once and reused. Its callback sets the chosen size on every bean in both
            // lists and redraws both adapters.
            if (settingWindow == null) {
                settingWindow =
                    SettingTextSizeWindow(this) { size ->
                        banList.forEach { it.txtSize = size }
                        wrongList.forEach { it.txtSize = size }
                        banAdapter?.notifyDataSetChanged()
                        wrongAdapter?.notifyDataSetChanged()
                    }
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        //next点击事件
        val nextClickFn: () -> Unit = {
            if (banner_exam.currentItem < banList.size - 1) {
                // On the last page, next opens the result page after a submit and the answer sheet
                // before one.
                banner_exam.setCurrentItem(banner_exam.currentItem + 1)
            } else {
                if (hasSubmit) {
                    showSubmitResult()
                } else {
                    showCardWindow()
                }
            }
        }
        //last点击事件
        val lastClickFn = {
            if (banner_exam.currentItem > 0) {
                // First page: previous does nothing.
                banner_exam.setCurrentItem(banner_exam.currentItem - 1)
            }
        }
        // The adapter reports an answer through setGoNext, which grades it here before anything is
        // submitted.
        banAdapter = ExerciseAdapter(this@ExerciseActivity, banList)
            .setGoNext { _, answerData ->
                answerData.is_right =
                    when {
                        // Grading: empty input gives 3 (unanswered), an exact string match gives
                        // 1, and anything else gives 2. For example, answer "B" with user answer
                        // "C" gives 2.
                        answerData.user_answer.isEmpty() -> 3
                        answerData.answer == answerData.user_answer -> 1
                        else -> 2
                    }
                // Only a correct answer moves on automatically. On the last question it opens the
                // answer sheet instead.
                if (answerData.is_right == 1) {
                    if (banner_exam.currentItem < banList.size - 1) {
                        banner_exam.setCurrentItem(banner_exam.currentItem + 1)
                    } else {
                        showCardWindow()
                    }
                }
            }
            .setAddNote { position, oldNote ->
                addNoteWindow = AddNoteWindow(
                    this,
                    oldNote,
                    { content ->
                            if (content.isNotEmpty()) {
                                // Either way the note is attached to the question on banner_exam's
                                // current page, not to the position argument.
                                if (hasSubmit) {
                                    showLoading()
                                    //答完做笔记，需提供list_id
                                    banList[banner_exam.currentItem].let {
                                        vModel.addNote(
                                            questionId = it.examData.id,
                                            type = type,
                                            noteContent = content,
                                            level = level,
                                            subId = subId
                                        )
                                    }
                                } else {
                                    //答完做笔记，需提供list_id
                                    banList[banner_exam.currentItem].let {
                                        vModel.addNote(
                                            questionId = it.examData.id,
                                            type = type,
                                            noteContent = content,
                                            level = level,
                                            subId = subId
                                        )
                                    }
                                }
                            }
                        }
                    )
                addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }
            .setErrorCorrection { position ->        //纠错
                errorCorrectionWindow =
                    ErrorCorrectionWindow(this) { content ->
                            //提交纠错
                            if (content.isNotEmpty()) {
                                // The correction is sent with the list_id of the page that opened
                                // the window.
                                banList[position].let {
                                    vModel.setCorrectionOrNote(it.answerData.list_id, content)
                                }
                                showLoading()
                            }
                        }
                errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }
            .setLastClick(lastClickFn)
            .setCardClick {
                showCardWindow()
            }
            .setNextClick(nextClickFn)
        // Passing false to setAdapter turns off looping, so banner positions equal banList
        // indices.
        banner_exam.addBannerLifecycleObserver(this).setAdapter(banAdapter, false)
        // Page scrolls take 500 ms.
        banner_exam.setScrollTime(500)
        banner_exam.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, l: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                // Keeps the header, the counter and the collect icon in step with the selected
                // question.
                tv_genre_name.text = banList[position].examData.level2_genre_name.toString()
                tv_exam_current.text = "${position + 1}/${banList.size}"
                iv_exam_collect.setImageResource(
                    if (banList[position].examData.collect == 1) R.mipmap.ic_has_collected
                    else R.mipmap.ic_no_collect
                )
                // When the user leaves an answered page whose genre ends in 2 or 6, its analysis
                // is switched on and that page is redrawn.
                if (banList[lastPosition].examData.genre % 10 == 2 || banList[lastPosition].examData.genre % 10 == 6) {        //离开已作答的这类题目时显示解析
                    if (banList[lastPosition].answerData.user_answer.isNotEmpty() &&
                        !banList[lastPosition].showAnalysis
                    ) {
                        banList[lastPosition].showAnalysis = true
                        banAdapter?.notifyItemChanged(lastPosition)
                    }
                }
                // Must run last so the next selection treats this page as the one being left.
                lastPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        //错题分析
        tv_wrong_analysis.setOnClick {
            //全部答对时没有错题
            if (banList.all {
                    it.answerData.is_right == 1
                }) {
                // When every answer is correct there is no wrong-answer view to show.
                ToastUtil.showToast(this, "恭喜你全部回答正确哦~")
                return@setOnClick
            }
            // The two banners are never visible together. The collect and note handlers pick their
            // list by checking which banner is visible.
            banner_exam.gone()
            banner_wrong.visible()
            // The wrong list and its adapter are built only on the first visit. Later visits reuse
            // them, unless the note observer has rebuilt the list.
            if (wrongAdapter == null) {
                wrongList.clear()
                wrongList.addAll(banList.filter {
                    it.answerData.is_right != 1
                })
                // The adapter has no setGoNext handler, so answers are not graded on this view.
                wrongAdapter = ExerciseAdapter(this@ExerciseActivity, wrongList)
                    .setAddNote { position, oldNote ->
                        addNoteWindow = AddNoteWindow(
                            this,
                            oldNote,
                            { content ->
                                    if (content.isNotEmpty()) {
                                        // On the wrong page a note is only sent after submission.
                                        if (hasSubmit) {
                                            // On this view a note request is sent only after
                                            // submission; before it, the content is dropped.
                                            showLoading()
                                            //答完做笔记，需提供list_id
                                            wrongList[banner_wrong.currentItem].let {
                                                vModel.addNote(
                                                    questionId = it.examData.id,
                                                    type = type,
                                                    noteContent = content,
                                                    level = level,
                                                    subId = subId
                                                )
                                            }
                                        }
                                    }
                                }
                            )
                        addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                    }
                    .setErrorCorrection { position ->        //纠错
                        errorCorrectionWindow =
                            ErrorCorrectionWindow(this) { content ->
                                    //提交纠错
                                    if (content.isNotEmpty()) {
                                        // The correction uses the list_id of the wrong-list entry
                                        // at the clicked position.
                                        wrongList[position].let {
                                            vModel.setCorrectionOrNote(it.answerData.list_id, content)
                                        }
                                        showLoading()
                                    }
                                }
                        errorCorrectionWindow?.showAtLocation(
                            iv_exam_note,
                            Gravity.CENTER,
                            0,
                            0
                        )
                    }
                    .setLastClick({
                        if (banner_wrong.currentItem > 0) {
                            banner_wrong.setCurrentItem(banner_wrong.currentItem - 1)
                        }
                    })
                    .setCardClick { showCardWindow() }
                    .setNextClick({
                        // On the last wrong question, next goes to the result page after a submit
                        // and to the question view before one.
                        if (banner_wrong.currentItem < wrongList.size - 1) {
                            banner_wrong.setCurrentItem(banner_wrong.currentItem + 1)
                        } else {
                            if (hasSubmit) {
                                showSubmitResult()
                            } else {
                                showQuestions()
                            }
                        }
                    })
                // Looping is off, so banner positions match wrongList indices.
                banner_wrong.addBannerLifecycleObserver(this).setAdapter(wrongAdapter, false)
                banner_wrong.addOnPageChangeListener(
                    object : OnPageChangeListener {

                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onPageSelected(position: Int) {
                            // The counter shows the question's original number over the full set
                            // size. For example, a wrong question with key 7 in a ten-question set
                            // reads "7/10".
                            tv_genre_name.text = wrongList[position].examData.level2_genre_name.toString()
                            tv_exam_current.text =
                                "${wrongList[position].answerData.key}/${banList.size}"
                            iv_exam_collect.setImageResource(
                                if (wrongList[position].examData.collect == 1) R.mipmap.ic_has_collected
                                else R.mipmap.ic_no_collect
                            )
                        }
                    }
                )
            }
            // Each visit starts at the first wrong question, and the header is set by hand because
            // no page-change event fires.
            banner_wrong.setCurrentItem(0, false)
            tv_genre_name.text = wrongList[0].examData.level2_genre_name.toString()
            tv_exam_current.text = "${wrongList[0].answerData.key}/${banList.size}"
            iv_exam_collect.setImageResource(
                if (wrongList[0].examData.collect == 1) R.mipmap.ic_has_collected
                else R.mipmap.ic_no_collect
            )
            //显示题目页面
            showQuestions()
        }
        //显示全部题目
        tv_all_analysis.setOnClick {
            // Switches back to the full set at question one and hides the wrong-answer banner.
            banner_exam.visibility = View.VISIBLE
            banner_exam.setCurrentItem(0, false)
            tv_genre_name.text = banList[0].examData.level2_genre_name.toString()
            tv_exam_current.text = "1/${banList.size}"
            iv_exam_collect.setImageResource(
                if (banList[0].examData.collect == 1) R.mipmap.ic_has_collected
                else R.mipmap.ic_no_collect
            )
            banner_wrong.visibility = View.GONE
            //显示题目页面
            showQuestions()
        }
        //继续练习
        tv_continue_exam.setOnClick {
            // Starts a new instance of this screen with the same type, level and exam_id, then
            // finishes this one.
            val pairs = arrayOf(
                "type" to type,
                "level" to level,
                "exam_id" to examId
            )
            val intent = Intent(this, ExerciseActivity::class.java)
            IntentHelper.fillIntentArguments(intent, pairs)
            startActivity(intent)
            finish()
        }
        // Tapping a card cell jumps to that question index on the full-set banner and leaves the
        // result page.
        itemAdapter = CardItemAdapter(this@ExerciseActivity, resultList) {
            banner_exam.visible()
            banner_wrong.gone()
            banner_exam.setCurrentItem(it, false)
            tv_genre_name.text = banList[it].examData.level2_genre_name.toString()
            tv_exam_current.text = "${it + 1}/${banList.size}"
            iv_exam_collect.setImageResource(
                if (banList[it].examData.collect == 1) R.mipmap.ic_has_collected
                else R.mipmap.ic_no_collect
            )
            showQuestions()
        }
        rv_items.adapter = itemAdapter
        // Result cards are laid out five per row.
        rv_items.layoutManager = GridLayoutManager(this, 5)
    }

    /**
     * The result page uses a blue status bar with light icons; showQuestions restores a
     * transparent bar with dark icons.
     */
    private fun showSubmitResult() {
        ImmersionBar.with(this).statusBarColor(R.color.color_3c7bfc).statusBarDarkFont(false).init()
        ll_show_questions.visibility = View.GONE
        ll_show_result.visibility = View.VISIBLE
    }

    private fun showQuestions() {
        ImmersionBar.with(this).statusBarColor(R.color.color_white_trans).statusBarDarkFont(true).init()
        ll_show_questions.visibility = View.VISIBLE
        ll_show_result.visibility = View.GONE
    }

    /**
     * Before submission this builds a fresh answer sheet on every call. Afterwards it only shows
     * the result page.
     */
    private fun showCardWindow() {
        if (hasSubmit) {
            showSubmitResult()
        } else {
            // The sheet receives the elapsed seconds and a new list of the current answer records.
            cardWindow = SpecialExamAnswerSheetWindow(
                this@ExerciseActivity,
                hasGoneTime,
                banList.map { bean ->
                    bean.answerData
                } as ArrayList<SpecialExamAnswerReq>,
                { position ->
                    banner_exam.setCurrentItem(position, false)
                    tv_genre_name.text = banList[position].examData.level2_genre_name.toString()
                    tv_exam_current.text = "${position + 1}/${banList.size}"
                    iv_exam_collect.setImageResource(
                        if (banList[position].examData.collect == 1) R.mipmap.ic_has_collected
                        else R.mipmap.ic_no_collect
                    )
                },
                {
                    // Any state other than 3 counts as answered, so wrong answers count too.
                    val answeredList = banList.filter {
                        it.answerData.is_right != 3
                    }
                    when {
                        // Submitting with nothing answered is refused.
                        answeredList.isEmpty() -> {
                            ToastUtil.showToast(this, "不能交白卷哦~")
                        }

                        // With every question answered, the sheet submits at once without asking.
                        answeredList.size == (banList.size) -> {
                            vModel.submitAnswer(
                                type,
                                subId,
                                hasGoneTime,
                                banList.map { bean ->
                                    bean.answerData
                                } as ArrayList<SpecialExamAnswerReq>,
                                examId,
                                UserCache.curSubCate?.id,
                                level = level
                            )
                        }

                        else -> {
                            // When only some questions are answered, the user must confirm. For
                            // example, with 7 of 10 answered the dialog reports 3 unanswered.
                            tipDialog = TipDialog(this)
                                .setContent("你还有${banList.size - answeredList.size}道题没有答，是否提交？")
                                .setOnConfirmListener {
                                    vModel.submitAnswer(
                                        type,
                                        subId,
                                        hasGoneTime,
                                        banList.map { bean ->
                                            bean.answerData
                                        } as ArrayList<SpecialExamAnswerReq>,
                                        examId,
                                        UserCache.curSubCate?.id,
                                        level = level
                                    )
                                    showLoading()
                                }
                            tipDialog?.show()
                        }
                    }
                }
            )
            // The sheet is shown centred over the window.
            cardWindow?.showAtLocation(tv_genre_name, Gravity.CENTER, 0, 0)
        }
    }

    //数据库中缓存的考试
    private var cacheExam: ExamCache? = null

    /**
     * A fresh set: one page per question, unanswered, numbered from 1; the clock starts.
     */
    private fun showExams(rsp: ExamingRsp?) {
        // Loading is hidden before the null check, so a null reply still clears the spinner.
        hideLoading()
        rsp ?: return
        subId = rsp.sub_id
        banList.clear()
        rsp.data.forEachIndexed { i, e ->
            banList.add(ExamBean(e, SpecialExamAnswerReq(answer = e.answer, list_id = e.id, key = i + 1)))
        }
        banAdapter?.notifyDataSetChanged()
        // An empty set leaves the banner untouched and does not start the clock.
        if (banList.isEmpty()) return
        banner_exam.setCurrentItem(0, false)
        tv_genre_name.text = banList[0].examData.level2_genre_name
        tv_exam_current.text = "1/${banList.size}"
        iv_exam_collect.setImageResource(
            if (banList[0].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
        )
        // Any pending tick is removed first, so reloading never runs two tick chains at once.
        timeHandler.removeMessages(88)
        timeHandler.sendEmptyMessageDelayed(88, 1000)
    }

    /** After a submit the cached unfinished copy of this set is dropped. */
    private suspend fun submitSuccessJob(act: ExerciseActivity) {
        val examDao = DBUtils.getExamDao()
        // The cached row is found by the same level and examId keys that saveExam writes.
        examDao.getCacheExam(act.level, act.examId)?.let { examDao.deleteCacheExam(it) }
    }


    /**
     * 设置缓存题目列表，普通（非错题）模式
     */
    @SuppressLint("SetTextI18n")
    private fun setCacheData(examCache: ExamCache) {
        // Restores the saved beans as they were, including answers and grading states.
        this.subId = examCache.examCacheData.subId
        banList.clear()
        banList.addAll(examCache.examCacheData.exams)
        var needFinished = false
        var position = 0
        // Answered questions get their analysis shown, and the first unanswered index becomes the
        // start page. For example, states [1,2,3,3] open page 2; if every question is answered,
        // the start page stays 0.
        banList.forEachIndexed { index, examBean ->
            examBean.showAnalysis = examBean.answerData.is_right != 3
            if (examBean.answerData.is_right == 3 && !needFinished) {
                position = index
                needFinished = true
            }
        }
        banAdapter?.notifyDataSetChanged()
        banner_exam.setCurrentItem(position, false)
        tv_genre_name.text = banList[position].examData.level2_genre_name.toString()
        tv_exam_current.text = "${position + 1}/${banList.size}"
        iv_exam_collect.setImageResource(
            if (banList[position].examData.collect == 1) R.mipmap.ic_has_collected
            else R.mipmap.ic_no_collect
        )
        // The clock resumes from the restored hasGoneTime after a two-second delay.
        timeHandler.sendEmptyMessageDelayed(88, 2000)
    }

    /**
     * 缓存答题数据
     */
    private fun saveExam() {
        // Random practice and submitted sets are never cached.
        if (type != 2 && !hasSubmit) {
            //有已作答的题目时才缓存
            val answeredList = banList.filter {
                it.answerData.is_right != 3
            }
            // A set with no answered question is not written, so an untouched set leaves no cache
            // row.
            if (answeredList.isNotEmpty()) {
                lifecycleScope.launch {
                    DBUtils.getExamDao().apply {
                        // The existing row decides between insert and update; on update the row id
                        // is reused so the same record is overwritten.
                        this@ExerciseActivity.cacheExam = this.getCacheExam(level, examId)
                        val cacheExam = ExamCache()
                        cacheExam.level = level
                        cacheExam.examId = examId
                        cacheExam.updateTime = System.currentTimeMillis()
                        // The cache entry is given banList itself together with the clock and
                        // subId.
                        cacheExam.examCacheData.exams = banList
                        cacheExam.examCacheData.hasGoneTime = hasGoneTime
                        cacheExam.examCacheData.subId = subId
                        try {
                            if (this@ExerciseActivity.cacheExam == null) {
                                insertCacheExam(cacheExam)
                                MyLog.logI("examDao.insert_exam")
                            } else {
                                cacheExam.id = this@ExerciseActivity.cacheExam!!.id
                                updateCacheExam(cacheExam)
                                MyLog.logI("examDao.update_exam：id=${cacheExam.id}")
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回键监听
     */
    override fun onBackPressed() {
        // After a submit, back leaves only from the result page; from a question page it first
        // returns to the results.
        if (hasSubmit) {
            if (ll_show_result.visibility == View.VISIBLE) {
                super.onBackPressed()
            } else {
                showSubmitResult()
            }
        } else {
            // Before a submit, leaving always needs confirmation.
            TipDialog(this)
                .setContent("是否退出练习？")
                .setOnConfirmListener {
                    // Set before any submit so the submit observer skips the result flow for this
                    // exit.
                    isBack = true
                    // A type 1 set with at least one answer is submitted on exit and its cache is
                    // deleted. Marking it submitted stops onPause and onDestroy from caching it
                    // again.
                    if (type == 1) {
                        val answeredList = banList.filter {
                            it.answerData.is_right != 3
                        }
                        if (answeredList.isNotEmpty()) {
                            vModel.submitAnswer(
                                type,
                                subId,
                                hasGoneTime,
                                banList.map { bean ->
                                    bean.answerData
                                } as ArrayList<SpecialExamAnswerReq>,
                                examId,
                                UserCache.curSubCate?.id,
                                level = level
                            )
                            showLoading()
                            hasSubmit = true
                            lifecycleScope.launch {
                                submitSuccessJob(this@ExerciseActivity)
                            }
                        }
                    }
                    super.onBackPressed()
                }
                .show()
        }
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        MyLog.logI("examPage:onDestroy")
        // Stops the clock so no tick is delivered after destruction.
        timeHandler.removeMessages(88)
        // An unsubmitted type 1 set clears the exercise flag that onPause raised.
        if (type == 1 && !hasSubmit) {
            UserCache.hasExercise = false
        }
        // Saves the latest answers before teardown; saveExam does nothing once the set is
        // submitted.
        saveExam()
        super.onDestroy()
    }

    /**
     * onPause中，记录未完成的练习并缓存答题数据
     */
    override fun onPause() {
        super.onPause()
        MyLog.logI("examPage:onPause")
        // While an unsubmitted type 1 set is in the background, its level and exam id are kept in
        // UserCache with hasExercise set to true.
        if (type == 1 && !hasSubmit) {
            UserCache.hasExercise = true
            UserCache.speExamLevel = level
            UserCache.speExamId = examId
        }
        // Caches progress each time the screen goes to the background.
        saveExam()
    }

    /**
     * 回到答题页面，清除未完成练习的标记
     */
    override fun onResume() {
        super.onResume()
        // Returning to the screen clears the flag raised in onPause.
        if (type == 1 && !hasSubmit) {
            UserCache.hasExercise = false
        }
    }
}
