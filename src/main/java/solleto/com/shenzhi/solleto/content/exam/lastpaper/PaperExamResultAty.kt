/*
 * Shows the result of a finished paper: a score summary with an answer card, and a
 * question-by-question analysis that can be paged through. initData starts two requests. The
 * resultRsp observer fills resultList, which backs the answer card. The lastPaperAnalysisData
 * observer fills allList, which backs the all-questions banner. wrongList is filtered out of
 * allList (is_right != 1) and backs the wrong-questions banner. Whichever banner is visible
 * decides which list the collect and note handlers act on, and showQuestion and showResult swap
 * the question panel and the result panel.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.isVisible
import kotlinx.android.synthetic.main.activity_paper_exam_result.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.adapter.CardItemAdapter
import solleto.com.shenzhi.solleto.content.exam.adapter.LastPaperCardItemAdapter
import solleto.com.shenzhi.solleto.content.newexam.ExamAdapter
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel

class PaperExamResultAty : BaseActivity() {
    /**
     * VIEWMODEL
     */
    @BindViewModel
    lateinit var resultModel: ExamingViewModel
    /**
     * Only paper analysis (lastPaperAnalysisData) is observed from this model; scores, collect,
     * notes and error reports come from resultModel.
     */
    @BindViewModel
    lateinit var analysisModel: PaperExamViewModel

    /**
     * ADAPTER
     */
    private var itemAdapter: LastPaperCardItemAdapter<ExamResultRsp.ResultData>? = null
    /**
     * Only one of itemAdapter and affairsItemAdapter is built, chosen in initView by type: the
     * flat grid adapter when type is 9, the grouped list adapter otherwise.
     */
    private var affairsItemAdapter: CardItemAdapter<ExamResultRsp.ResultData>? = null
    var allAdapter: ExamAdapter? = null
    var wrongAdapter: ExamAdapter? = null

    /**
     * DATA
     */
    private var quesId = 0
    /**
     * Stays 0 until initView reads the "type" extra; the title, both requests, the collect call
     * and the result observer's adapter choice all read it.
     */
    var type = 0
    /**
     * Set from the all-questions adapter's note callback and dismissed by the addNoteData observer
     * once the note is saved.
     */
    var addNoteWindow: AddNoteWindow? = null
    var errorCorrectionWindow: ErrorCorrectionWindow? = null
    private var settingWindow: SettingTextSizeWindow? = null
    override var isDarkFont = false
    override var barColor = R.color.color_3c7bfc

    /**
     * Backs the answer card; each entry holds a group whose list size is used to turn a (group,
     * question) pair into a flat banner position.
     */
    private val resultList = mutableListOf<ExamResultRsp.ResultData>()
    val allList = mutableListOf<ExamBean>()
    /**
     * Holds the same ExamBean objects as allList, because filter keeps references rather than
     * copying them.
     */
    val wrongList = mutableListOf<ExamBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_paper_exam_result
    }

    override fun dataObserver() {
        // 拖动材料时禁止题目左右滑动
        LiveEventBus.get<Boolean>("material_drag_state").observe(this, {
            // Both banners are toggled together, so whichever one is on screen stops paging while
            // material is being dragged.
            banner_all_ques.setUserInputEnabled(!it)
            banner_wrong_ques.setUserInputEnabled(!it)
        })
        quickObserveSuccess(resultModel.addNoteData) {
            ToastUtil.showToast(this, "做笔记成功~")
            // When the all-questions banner is visible, the saved note belongs to its current
            // item. If the question has no note of the user's yet, the note is appended; otherwise
            // it replaces the entry at myNoteIndex.
            if (banner_all_ques.isVisible()) {
                val examBean = allList[banner_all_ques.currentItem]
                if (examBean.examData.note == null) examBean.examData.note = ArrayList()
                if (examBean.myNote.isEmpty()) {
                    examBean.examData.note?.add(it?.data ?: Note())
                } else {
                    examBean.examData.note!![examBean.myNoteIndex] = it?.data ?: Note()
                }
                allAdapter?.notifyItemChanged(banner_all_ques.currentItem)
                // A wrong question also appears in the wrong-questions banner, so wrongList is
                // rebuilt from allList to refresh that pager.
                val wrong = examBean.answerData.is_right != 1
                if (wrong) {
                    wrongList.clear()
                    wrongList.addAll(allList.filter { it.answerData.is_right != 1 })
                    wrongAdapter?.notifyDataSetChanged()
                }
            } else if (it != null) {
                val data = it.data
                if (data != null) {
                    // From the wrong-questions banner, the edited question is found by matching
                    // list_id against examData.id in both lists. If several entries match, the
                    // last match wins, and l and w index the two adapters separately.
                    var l = -1
                    var w = -1
                    allList.forEachIndexed { index, examBean ->
                        if (examBean.examData.id == data.list_id)
                            l = index
                    }
                    wrongList.forEachIndexed { index, examBean ->
                        if (examBean.examData.id == data.list_id)
                            w = index
                    }
                    allList[l].let { examBean ->
                        if (examBean.examData.note == null) examBean.examData.note = ArrayList()
                        if (examBean.myNote.isEmpty()) {
                            examBean.examData.note?.add(data)
                        } else {
                            examBean.examData.note!![examBean.myNoteIndex] = data
                        }
                        allAdapter?.notifyItemChanged(l)
                        wrongAdapter?.notifyItemChanged(w)
                    }
                }
            }
            addNoteWindow?.dismiss()
            hideLoading()
        }
        quickObserveSuccess(resultModel.resultRsp) {
            // Fills the score header and the answer card; the analysis pager is filled separately
            // by lastPaperAnalysisData.
            if (it == null) return@quickObserveSuccess
            tv_paper_name.text = it.main.name
            tv_score.text = it.score.score
            tv_total_time.text = "总用时：${it.score.exam_time}"
            tv_right_percent.text = "${it.score.correct}%"
            tv_highest_score.text = it.score.max_score.toString()
            // The average is rounded to two places: an avg_score of 80.5 shows as 80.5.
            val newAvgScore = Math.round(it.score.avg_score * 100)
            tv_average_score.text = "${newAvgScore / 100.0}"
            tv_before_percent.text = "${it.score.defeats}%"
            resultList.clear()
            resultList.addAll(it.resultData) // 题目
            // Only the adapter that initView built for this type is non-null, so only that one is
            // refreshed.
            if (type == 9) {
                affairsItemAdapter?.notifyDataSetChanged()
            } else {
                itemAdapter?.notifyDataSetChanged()
            }
        }
        quickObserveSuccess(analysisModel.lastPaperAnalysisData) {
            if (it != null) {
                quesId = it.ques.ques_id
                allList.clear()
                // key is the 1-based position in allList; the wrong-questions counter shows it so
                // that a wrong question keeps its original number.
                it.info.forEachIndexed { i, examData ->
                    examData.key = i + 1
                    // The stored user_answer is split on commas. An empty answer yields a list
                    // holding one empty string, not an empty list.
                    allList.add(
                            ExamBean(
                                    examData,
                                    SpecialExamAnswerReq(
                                            examData.result.answer,
                                            examData.result.list_id,
                                            examData.result.is_right,
                                            user_answer = examData.result.user_answer
                                    ),
                                    true,
                                    user_answer = ArrayList(examData.result.user_answer.split(","))
                            )
                    )
                }
            }
            allAdapter?.notifyDataSetChanged()
            if (allList.isNotEmpty()) {
                tv_genre_name.text = allList[0].examData.level2_genre_name.toString()
                tv_current_num.text = "1/" + allList.size + "题"
            }
            // Loading was started once in initData for both requests; it is hidden a second after
            // the analysis arrives, whatever the state of the score request.
            banner_all_ques.postDelayed({
                hideLoading()
            }, 1000)
        }
        quickObserveSuccess(resultModel.collectData) {

            if (banner_all_ques.visibility == View.VISIBLE) { // 全部分析页收藏
                val examBean = allList[banner_all_ques.currentItem]
                // This assumes collect is 0 or 1. Any other value still ends up 0 or 1, for
                // example 2 becomes 1.
                examBean.examData.collect = (examBean.examData.collect + 1) % 2 // 取反 如果 1 变 0 0 边 1
                // The flag is also copied to any wrongList entry with the same id, so the icon
                // stays right when the user switches banners.
                if (examBean.answerData.is_right != 1) { // 该题错误
                    for (e in wrongList) {
                        if (e.examData.id == examBean.examData.id) {
                            e.examData.collect = examBean.examData.collect
                        }
                    }
                }
                iv_exam_collect.setImageResource(if (examBean.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            } else {// 错题分析页收藏
                // Collected from the wrong-questions banner, so the new flag is copied back to the
                // allList entry with the same id.
                val examBean = wrongList[banner_wrong_ques.currentItem]
                examBean.examData.collect = (examBean.examData.collect + 1) % 2 // 取反 如果 1 变 0 0 边 1
                for (e in allList) {
                    if (e.examData.id == examBean.examData.id) {
                        e.examData.collect = examBean.examData.collect
                    }
                }
                iv_exam_collect.setImageResource(if (examBean.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            }
            hideLoading()
        }
        quickObserveSuccess(resultModel.errorCorrectionData) {
            ToastUtil.showToast(this, "提交成功，感谢支持")
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    override fun initData() {
        val resultId = intent.getStringExtra("result_id") ?: ""
        // Shows the type-9 title only if type was already read from the intent; otherwise type is
        // still 0.
        base_title.setTitleText(if (type == 9) "时政刷题" else "历年真题")
        resultModel.getSpecialExamResult(type, resultId)
        analysisModel.getLastPaperAnalysis(type,resultId)
        showLoading()
        // Only the all-questions banner is wired here; the wrong-questions banner gets its own
        // listener when its adapter is first built.
        banner_all_ques.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                val examBean = allList[position]
                tv_genre_name.text = examBean.examData.level2_genre_name.toString()
                tv_current_num.text = "" + (position + 1) + "/" + allList.size + "题"
                // The collect icon follows the current page, so paging shows each question's own
                // saved state.
                iv_exam_collect.setImageResource(if (examBean.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            }
        })
    }

    override fun initView() {
        iv_exam_back.setOnClick {
            onBackPressed()
        }
        /*收藏*/
        iv_exam_collect.setOnClick {
            // The visible banner picks the list, so the id sent is the question on screen; the
            // icon is only updated when collectData answers.
            if (banner_all_ques.visibility == View.VISIBLE) {
                resultModel.collectExam(allList[banner_all_ques.currentItem].examData.id, quesId, type)
            } else {
                resultModel.collectExam(wrongList[banner_wrong_ques.currentItem].examData.id, quesId, type)
            }
            showLoading()
        }
        /*支持做笔记*/
        iv_exam_note.setOnClick {
            val addNoteWindow = EditNoteWindow(this)
            addNoteWindow.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        /*设置*/
        iv_exam_setting.setOnClick {
            if (settingWindow == null) {
                // The settings window is created on first click and reused after that.
                settingWindow = SettingTextSizeWindow(this, settingTextSizeListener(this))
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        /*上一题*/
        tv_exam_last.setOnClickListener {
            if (banner_all_ques.visibility == View.VISIBLE) { // 全部题目
                if (banner_all_ques.currentItem > 0) {
                    banner_all_ques.setCurrentItem(banner_all_ques.currentItem - 1)
                }
            } else { // 错题分析
                if (banner_wrong_ques.currentItem > 0) {
                    banner_wrong_ques.setCurrentItem(banner_wrong_ques.currentItem - 1)
                }
            }
        }
        /*答题卡*/
        tv_exam_card.setOnClick { showResult() }
        /*下一题*/
        tv_exam_next.setOnClickListener {
            if (banner_all_ques.visibility == View.VISIBLE) { // 全部题目
                if (banner_all_ques.adapter != null) {
                    // On the last item, "next" opens the answer card instead of wrapping around to
                    // the first question.
                    if (banner_all_ques.currentItem < banner_all_ques.adapter!!.itemCount - 1) {
                        banner_all_ques.setCurrentItem(banner_all_ques.currentItem + 1)
                    } else { // 去答题卡页面
                        showResult()
                    }
                }
            } else { // 错题分析
                if (banner_wrong_ques.adapter != null) {
                    if (banner_wrong_ques.currentItem < banner_wrong_ques.adapter!!.itemCount - 1) {
                        banner_wrong_ques.setCurrentItem(banner_wrong_ques.currentItem + 1)
                    } else { // 去答题卡页面
                        showResult()
                    }
                }
            }
        }

        allAdapter = ExamAdapter(this, allList)
                .setAddNote { pos, message ->
                    addNoteWindow = AddNoteWindow(this, message, addNoteSubmit(this, pos))
                    addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                }.setErrorCorrection {
                    errorCorrectionWindow = ErrorCorrectionWindow(this, errorCorrectionSubmit(this, it))
                    errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                }
        // The all-questions banner gets its adapter here, before any data arrives; the analysis
        // observer later fills allList in place and notifies it.
        banner_all_ques.addBannerLifecycleObserver(this).setAdapter(allAdapter, false)
        tv_wrong_analysis.setOnClick {
            // If every answer is right there is nothing to page through, so the user gets a toast
            // and stays on the result panel.
            if (allList.all { it.answerData.is_right == 1 }) {
                ToastUtil.showToast(this, "恭喜你全部回答正确哦~")
                return@setOnClick
            }
            showQuestion()
            banner_all_ques.visibility = View.GONE
            banner_wrong_ques.visibility = View.VISIBLE
            // The wrong adapter, its callbacks and its page listener are built only on first use;
            // later clicks reuse them and jump back to page 0.
            if (wrongAdapter == null) {
                wrongList.clear()
                wrongList.addAll(allList.filter { it.answerData.is_right != 1 })
                wrongAdapter = ExamAdapter(this, wrongList)
                        .setAddNote(wrongAddNote(this))
                        .setErrorCorrection(wrongErrorCorrection(this))
                banner_wrong_ques.addBannerLifecycleObserver(this).setAdapter(wrongAdapter, false)
                banner_wrong_ques.addOnPageChangeListener(wrongPageChangeListener(this))
            }
            banner_wrong_ques.setCurrentItem(0, false)
            tv_genre_name.text = wrongList[0].examData.level2_genre_name.toString()
            // The counter shows the question's original number over the full question count, for
            // example 7/40 for the first wrong answer.
            tv_current_num.text = "" + wrongList[0].examData.key + "/" + allList.size + "题"
        }
        tv_all_analysis.setOnClick {
            showQuestion()
            banner_all_ques.visibility = View.VISIBLE
            banner_wrong_ques.visibility = View.GONE
            banner_all_ques.setCurrentItem(0, false)
            tv_genre_name.text = allList[0].examData.level2_genre_name.toString()
            tv_current_num.text = "1/" + allList.size + "题"
        }
        type = intent.getIntExtra("type", 0)
        if (type == 9) {
            // The grid card hands over a flat index, which is used as-is as the allList position.
            affairsItemAdapter = CardItemAdapter(this, resultList) { i ->
                showQuestion()
                banner_all_ques.visibility = View.VISIBLE
                banner_wrong_ques.visibility = View.GONE
                banner_all_ques.setCurrentItem(i, false)
                tv_genre_name.text = allList[i].examData.level2_genre_name.toString()
                tv_current_num.text = "" + (i + 1) + "/" + allList.size
            }
            rv_items.adapter = affairsItemAdapter
            rv_items.layoutManager = GridLayoutManager(this, 5)
        } else {
            itemAdapter = LastPaperCardItemAdapter(this, resultList) { list_i: Int, ques_i: Int ->
                showQuestion()
                banner_all_ques.visibility = View.VISIBLE
                banner_wrong_ques.visibility = View.GONE
                // The grouped card hands over a group index and a position inside that group. The
                // sizes of all earlier groups are added, so groups of 5 and 10 with list_i 1 and
                // ques_i 3 give position 8.
                var getPosition = ques_i
                for (i in 0 until list_i) {
                    getPosition += resultList[i].list.size
                }
                banner_all_ques.setCurrentItem(getPosition, false)
                tv_genre_name.text = allList[getPosition].examData.level2_genre_name.toString()
                tv_current_num.text = "" + (getPosition + 1) + "/" + allList.size + "题"
            }
            rv_items.adapter = itemAdapter
            rv_items.layoutManager = LinearLayoutManager(this)
        }
    }

    // 显示题目
    private fun showQuestion() {
        // The status bar turns light with dark icons while questions are shown; showResult
        // switches it back to the blue result colour.
        ImmersionBar.with(this).statusBarColor(R.color.color_white_trans).statusBarDarkFont(true).init()
        ll_questions.visibility = View.VISIBLE
        ll_result.visibility = View.GONE
    }

    // 显示答案
    private fun showResult() {
        ImmersionBar.with(this).statusBarColor(R.color.color_3c7bfc).statusBarDarkFont(false).init()
        ll_result.visibility = View.VISIBLE
        // Uses INVISIBLE rather than GONE, so the question panel keeps its layout space while
        // hidden.
        ll_questions.visibility = View.INVISIBLE
    }

    override fun onBackPressed() {
        // Back from the question panel returns to the result panel; only back from the result
        // panel leaves the activity.
        if (ll_result.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            showResult()
        }
    }
}
