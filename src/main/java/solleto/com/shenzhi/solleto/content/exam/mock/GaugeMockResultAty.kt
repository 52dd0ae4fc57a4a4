/*
 * Shows the report for one finished exam result and lets the user review its questions: type 6 and
 * type 7 share this screen but differ in the ranking data and actions they show. initData reads
 * result_id and type from the launching Intent and starts two requests. The summary response fills
 * the score card and the answer card (resultList). The analysis response fills allList, which
 * feeds the all-questions pager. Two panels swap in place: showResult shows ll_result and
 * showQuestion shows ll_questions. Inside the question panel exactly one of the two pagers is
 * visible, and every handler picks allList or wrongList by checking whether banner_all_ques is
 * visible.
 */
package solleto.com.shenzhi.solleto.content.exam.mock

import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View

import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.isVisible

import kotlinx.android.synthetic.main.activity_gauge_mock_result.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.common.data.GaugeTransferBean
import solleto.com.shenzhi.solleto.content.exam.adapter.LastPaperCardItemAdapter
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeRankActivity
import solleto.com.shenzhi.solleto.content.newexam.ExamAdapter
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.dialog.ShareGaugeDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel

class GaugeMockResultAty : BaseActivity() {
    /**
     * Serves the summary, collect, note and error-correction requests, and every response observer
     * below is bound to one of its LiveData fields.
     */
    @BindViewModel
    lateinit var resultModel: ExamingViewModel

    /**
     * Used only for the question-analysis request, whose response builds allList.
     */
    @BindViewModel
    lateinit var analysisModel: PaperExamViewModel

    /**
     * Renders resultList as the answer card; tapping an item jumps to that question in the
     * all-questions pager.
     */
    private var itemAdapter: LastPaperCardItemAdapter<ExamResultRsp.ResultData>? = null
    /**
     * Pager adapter over allList, created in initView and never replaced, so the list must be
     * changed in place and then notified.
     */
    private var allAdapter: ExamAdapter? = null
    /**
     * Stays null until the wrong-analysis button is first tapped; that null check is how the wrong
     * pager is built only once.
     */
    private var wrongAdapter: ExamAdapter? = null

    /**
     * Taken from the analysis response and sent with every collect request.
     */
    private var quesId = 0
    /**
     * Read from the Intent: 6 and 7 pick the title, ranking layout and rank screen, and any other
     * value gives an empty title and skips the ranking block.
     */
    private var type = 0// 类型
    /**
     * Both positionId and mockId are filled from the same ques.sub_id, and they are passed as
     * sub_id to the type 6 and type 7 rank screens.
     */
    private var positionId = 0
    private var mockId = 0// 模拟考试id
    /**
     * Stays null until the summary response arrives; it is then handed to the rank screen as
     * result_data.
     */
    private var gaugeTransferBean: GaugeTransferBean? = null

    private var addNoteWindow: AddNoteWindow? = null
    private var errorCorrectionWindow: ErrorCorrectionWindow? = null
    private var settingWindow: SettingTextSizeWindow? = null
    private var firstDialog: ShareFriendDialog? = null
    private var shareDialog: ShareGaugeDialog? = null
    /**
     * Each entry is one question group of the answer card, and its list holds that group's
     * questions in pager order.
     */
    private val resultList = arrayListOf<ExamResultRsp.ResultData>()
    /**
     * Every question in paper order; the pager position equals the index here.
     */
    private val allList = arrayListOf<ExamBean>()
    /**
     * Only questions whose is_right is not 1, filtered from allList, so both lists hold the same
     * ExamBean objects.
     */
    private val wrongList = arrayListOf<ExamBean>()
    /**
     * Identifies the report in both requests, the rank screen extras and the shared link; it is
     * empty if the Intent has no result_id.
     */
    private var resultId = ""
    override fun getLayoutId() = R.layout.activity_gauge_mock_result

    override var isDarkFont: Boolean = false

    /**
     * The same blue that showResult applies, so the status bar matches the result panel that is on
     * screen when the screen opens.
     */
    override var barColor: Int = R.color.color_3c7bfc

    override fun dataObserver() {
        // While the bus reports true, swiping is turned off on both pagers; false turns it back
        // on.
        LiveEventBus.get<Boolean>("material_drag_state").observe(this) { drag ->
            banner_all_ques.setUserInputEnabled(!drag)
            banner_wrong_ques.setUserInputEnabled(!drag)
        }
        // Handles a saved note by storing the returned Note on the question it belongs to, then
        // refreshing whichever pager shows it.
        quickObserveSuccess(resultModel.addNoteData) {
            ToastUtil.showToast(this, "做笔记成功~")
            // With the all pager visible, the note belongs to the current page, because the note
            // window was opened from that page and the user stays on it while the request runs.
            if (banner_all_ques.isVisible()) {
                val data1 = allList[banner_all_ques.currentItem]
                if (data1.examData.note == null) {
                    data1.examData.note = arrayListOf()
                }
                // If the question has no note of the user's yet, the new note is appended;
                // otherwise it replaces the entry at myNoteIndex.
                if (data1.myNote.isEmpty()) {
                    data1.examData.note?.add(it?.data ?: Note())
                } else {
                    data1.examData.note!![data1.myNoteIndex] = it?.data ?: Note()
                }
                allAdapter?.notifyItemChanged(banner_all_ques.currentItem)
                // A wrong question also sits in wrongList, so the list is rebuilt from allList and
                // the wrong pager refreshed to keep both in step.
                if (data1.answerData.is_right != 1) {
                    wrongList.clear()
                    wrongList.addAll(allList.filter { data -> data.answerData.is_right != 1 })
                    wrongAdapter?.notifyDataSetChanged()
                }
            } else {
                // With the wrong pager visible, the question is found by matching note.list_id
                // against examData.id in both lists, because the two lists use different positions
                // for the same question.
                it?.data?.let { note ->
                    var position1 = -1
                    var position2 = -1
                    allList.forEachIndexed { index, data ->
                        if (data.examData.id == note.list_id) {
                            position2 = index
                        }
                    }
                    wrongList.forEachIndexed { index, data ->
                        if (data.examData.id == note.list_id) {
                            position1 = index
                        }
                    }
                    // The note is written through the allList entry; since wrongList holds the
                    // same object, the notify on both positions is enough to show it in either
                    // pager.
                    val data1 = allList[position2]
                    if (data1.examData.note == null) {
                        data1.examData.note = arrayListOf()
                    }
                    if (data1.myNote.isEmpty()) {
                        data1.examData.note?.add(note)
                    } else {
                        data1.examData.note!![data1.myNoteIndex] = note
                    }
                    allAdapter?.notifyItemChanged(position2)
                    wrongAdapter?.notifyItemChanged(position1)
                }
            }
            // The window and loading indicator close only on success; a failed request leaves them
            // open.
            addNoteWindow?.dismiss()
            hideLoading()
        }

        /**
         * 卡片
         */
        quickObserveSuccess(resultModel.resultRsp) {
            // Fills the score card, and for types 6 and 7 the ranking block, then reloads the
            // answer card from resultData.
            it?.apply {
                tv_paper_name.text = main.name
                // Kept for later use as the title of the share chooser.
                paperName = main.name
                tv_score.text = score.score
                tv_total_time.text = "总用时：${score.exam_time}秒"
                when (type) {
                    6 -> {
                        // Type 6 carries both the overall rank and the rank within its group (tg),
                        // together with the group's area, company and name, to the rank screen.
                        gaugeTransferBean = GaugeTransferBean(
                            score.score,
                            gauge.total.my_rank,
                            gauge.total.rank_count,
                            gauge.tg.my_rank,
                            gauge.tg.rank_count,
                            gauge.tg.data.area,
                            gauge.tg.data.company,
                            gauge.tg.data.name
                        )
                        // With no overall rank for this result, the rank link, rank row and group
                        // result block are all hidden.
                        if (gauge.total.my_rank.isEmpty()) {
                            tv_go_rank.visibility = View.GONE
                            ll_rank.visibility = View.GONE
                            ll_gauge_result.visibility = View.GONE
                        } else {
                            tv_go_rank.visibility = View.VISIBLE
                            ll_rank.visibility = View.VISIBLE
                            ll_gauge_result.visibility = View.VISIBLE

                            // Only the user's rank is styled: for my_rank 12 and rank_count 300
                            // the text is "12/300", rankLen is 2, so "12" turns blue and grows 1.3
                            // times.
                            val rankLen = "${gauge.total.my_rank}".length
                            val rank = "${gauge.total.my_rank}/${gauge.total.rank_count}"
                            val spannableRank = SpannableString(rank)
                            spannableRank.setSpan(
                                ForegroundColorSpan(
                                    Color.parseColor("#3c7bfc")
                                ),
                                0,
                                rankLen,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannableRank.setSpan(
                                RelativeSizeSpan(1.3f),
                                0,
                                rankLen,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tv_rank.text = spannableRank

                            tv_highest_score.text = "${score.max_score}"
                            // Worked example: avg_score 72.456 is rounded to two places and shown as "72.46".
                            tv_average_score.text = "${Math.round(score.avg_score * 100) / 100.0}"
                            tv_before_percent.text = "${score.defeats}%"
                            tv_gauge_tv1.text = gauge.tg.data.area
                            tv_gauge_tv2.text = gauge.tg.data.company
                            tv_gauge_tv3.text = gauge.tg.data.name
                            tv_gauge_tv4.text = score.score

                            // Shows the group rank with the "/count" part in grey, for example 5
                            // over a grey /80.
                            tv_gauge_tv5.text = Html.fromHtml("${gauge.tg.my_rank}<font color='#999999'>/${gauge.tg.rank_count}</font>")
                        }
                    }
                    7 -> {
                        // Type 7 builds the bean from the score and the mock rank only; it has no
                        // group block, so ll_gauge_result is left as it is.
                        gaugeTransferBean = GaugeTransferBean(
                            score.score,
                            mock.my_rank,
                            mock.rank_count
                        )
                        if (mock.my_rank.isEmpty()) {
                            tv_go_rank.visibility = View.GONE
                            ll_rank.visibility = View.GONE
                        } else {
                            tv_go_rank.visibility = View.VISIBLE
                            ll_rank.visibility = View.VISIBLE

                            val rankLen = "${mock.my_rank}".length
                            val rank = "${mock.my_rank}/${mock.rank_count}"
                            val spannableRank = SpannableString(rank)
                            spannableRank.setSpan(
                                ForegroundColorSpan(
                                    Color.parseColor("#3c7bfc")
                                ),
                                0,
                                rankLen,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannableRank.setSpan(
                                RelativeSizeSpan(1.3f),
                                0,
                                rankLen,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            tv_rank.text = spannableRank

                            tv_highest_score.text = "${score.max_score}"
                            tv_average_score.text = "${Math.round(score.avg_score * 100) / 100.0}"
                            tv_before_percent.text = "${score.defeats}%"
                        }
                    }
                }
                tv_right_count.text = "${score.right_num}"
                tv_wrong_count.text = "${score.wrong_num}"
                tv_none_count.text = "${score.weida_num}"
                // Only the number is styled: for avg_time 45 the text is "45 秒", timeLen is 2, and
                // "45" turns orange at 1.2 times size while the unit keeps the default style.
                val timeLen = "${score.avg_time}".length
                val averageTime = "${score.avg_time} 秒"
                val spannableTime = SpannableString(averageTime)
                spannableTime.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor("#ff7f2a")
                    ), 0, timeLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableTime.setSpan(
                    RelativeSizeSpan(1.2f), 0, timeLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_average_time.text = spannableTime
                // Cleared before the copy, so a repeated response replaces the card instead of
                // doubling it.
                resultList.clear()
                resultList.addAll(resultData)
                itemAdapter?.notifyDataSetChanged()
            }
        }

        /**
         * 试题
         */
        quickObserveSuccess(analysisModel.lastPaperAnalysisData) {
            it?.apply {
                // The analysis response supplies the ids used by the collect requests and the rank
                // screens.
                quesId = ques.ques_id
                positionId = ques.sub_id
                mockId = ques.sub_id
                // Each question gets a 1-based key in paper order; the wrong pager later shows
                // this key as the question number, so a wrong question still reads as, for
                // example, 7/20.
                info.forEachIndexed { index, resultInfo ->
                    resultInfo.key = index + 1
                    // The answer data is rebuilt from each question's stored result, and
                    // showAnalysis is on because every answer is already graded.
                    allList.add(
                            ExamBean(
                                resultInfo,
                                SpecialExamAnswerReq(
                                    resultInfo.result.answer,
                                    resultInfo.result.list_id,
                                    resultInfo.result.is_right,
                                    user_answer = resultInfo.result.user_answer
                                ),
                                showAnalysis = true,
                                user_answer = ArrayList(resultInfo.result.user_answer.split(","))
                            )
                    )
                }
            }
            allAdapter?.notifyDataSetChanged()
            // The header is set from the first question, which needs at least one question in the
            // analysis.
            tv_genre_name.text = allList[0].examData.level2_genre_name.toString()
            tv_current_num.text = "1/${allList.size}题"
            iv_exam_collect.setImageResource(if (allList[0].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            // Clears the loading indicator shown in initData one second after the pager is filled;
            // the summary observer never calls hideLoading, so this is the only place that clears
            // it.
            banner_all_ques.postDelayed({ hideLoading() }, 1000)
        }
        // Applies the collect toggle to the question that is current when the response arrives,
        // choosing the list the same way the collect button did.
        quickObserveSuccess(resultModel.collectData) {
            if (banner_all_ques.visibility == View.VISIBLE) {
                val data1 = allList[banner_all_ques.currentItem]
                // The flag flips between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
                data1.examData.collect = (data1.examData.collect + 1) % 2
                // Only a wrong question can also appear in wrongList, so a correct one needs no
                // sync.
                if (data1.answerData.is_right != 1) {
                    wrongList.forEach { data ->
                        if (data.examData.id == data1.examData.id) {
                            data.examData.collect = data1.examData.collect
                        }
                    }
                }
                iv_exam_collect.setImageResource(if (data1.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            } else {
                // Wrong pager visible: the toggle is applied here, and the entry with the same id
                // in allList is given the same value.
                val data = wrongList[banner_wrong_ques.currentItem]
                data.examData.collect = (data.examData.collect + 1) % 2
                allList.forEach { d ->
                    if (d.examData.id == data.examData.id) {
                        d.examData.collect = data.examData.collect
                    }
                }
                iv_exam_collect.setImageResource(if (data.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            }
            // The icon is changed directly rather than through an adapter notify, because the star
            // is part of the header and not of the pager item.
            hideLoading()
        }
        quickObserveSuccess(resultModel.errorCorrectionData) {
            ToastUtil.showToast(this, "提交成功，感谢支持")
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    override fun initData() {
        // Both values come from the screen that launched this one; the defaults are an empty id
        // and type 0.
        resultId = intent.getStringExtra("result_id") ?: ""
        type = intent.getIntExtra("type", 0)
        // Only the type 6 title shows the settings button, which opens the share flow in initView.
        base_title.setTitleText(
            when (type) {
                6 -> {
                    base_title.setSettingVisible(true)
                    "估分报告"
                }
                7 -> {
                    base_title.setSettingVisible(false)
                    "模考报告"
                }
                else -> ""
            }
        )
        // The two requests run independently, and each observer fills its own panel in whatever
        // order the responses come back.
        resultModel.getSpecialExamResult(type, resultId)
        analysisModel.getLastPaperAnalysis(type, resultId)
        showLoading()
        // Keeps the header genre, the "n/total" counter and the collect icon in step with the page
        // shown in the all pager.
        banner_all_ques.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val data = allList[position]
                tv_genre_name.text = data.examData.level2_genre_name.toString()
                tv_current_num.text = "${position + 1}/${allList.size}题"
                iv_exam_collect.setImageResource(
                    if (data.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun initView() {
        iv_exam_back.setOnClick {
            onBackPressed()
        }
        // The star acts on the current question of whichever pager is visible; the response
        // observer reads the same pager again to apply the result.
        iv_exam_collect.setOnClick {
            if (banner_all_ques.visibility == View.VISIBLE) {
                resultModel.collectExam(
                    allList[banner_all_ques.currentItem].examData.id,
                    quesId,
                    type
                )
            } else {
                resultModel.collectExam(
                    wrongList[banner_wrong_ques.currentItem].examData.id,
                    quesId,
                    type
                )
            }
            showLoading()
        }
        iv_exam_note.setOnClick {
            EditNoteWindow(this).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        iv_exam_setting.setOnClick {
            // The window is created once and reused; its callback refreshes both pagers so the
            // questions redraw at the new text size.
            if (settingWindow == null) {
                // 字号改变后刷新试题
                settingWindow = SettingTextSizeWindow(this) {
                    allAdapter?.notifyDataSetChanged()
                    wrongAdapter?.notifyDataSetChanged()
                }
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        // Steps back one page in the visible pager and does nothing on the first page.
        tv_exam_last.setOnClickListener {
            if (banner_all_ques.visibility == View.VISIBLE) {
                if (banner_all_ques.currentItem > 0) {
                    banner_all_ques.currentItem = banner_all_ques.currentItem - 1
                }
            } else {
                if (banner_wrong_ques.currentItem > 0) {
                    banner_wrong_ques.currentItem = banner_wrong_ques.currentItem - 1
                }
            }
        }
        tv_exam_card.setOnClick {
            showResult()
        }
        // On the last page of the visible pager, Next returns to the result panel instead of
        // wrapping around.
        tv_exam_next.setOnClickListener {
            if (banner_all_ques.visibility == View.VISIBLE) {
                val adapter = banner_all_ques.adapter
                if (adapter != null) {
                    if (banner_all_ques.currentItem < adapter.itemCount - 1) {
                        banner_all_ques.currentItem = banner_all_ques.currentItem + 1
                    } else {
                        showResult()
                    }
                }
            } else {
                val adapter = banner_wrong_ques.adapter
                if (adapter != null) {
                    if (banner_wrong_ques.currentItem < adapter.itemCount - 1) {
                        banner_wrong_ques.currentItem = banner_wrong_ques.currentItem + 1
                    } else {
                        showResult()
                    }
                }
            }
        }
        // The note and error-correction callbacks receive a pager position, which indexes allList
        // directly.
        allAdapter =
            ExamAdapter(
                this@GaugeMockResultAty,
                allList
            )
                .setAddNote { position, content ->
                    addNoteWindow = AddNoteWindow(
                        this@GaugeMockResultAty,
                        content
                    ) { str ->
                        showLoading()
                        // The question id is copied into answerData.list_id before the request,
                        // and the note observer later matches the returned note.list_id against
                        // examData.id.
                        allList[position].answerData.list_id = allList[position].examData.id
                        resultModel.addNote(allList[position].answerData.list_id, type, str)
                    }
                    addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                }
                .setErrorCorrection { position ->
                    errorCorrectionWindow = ErrorCorrectionWindow(
                        this@GaugeMockResultAty
                    ) { content ->
                        showLoading()
                        // The correction is sent for the tapped question's id; the observer only
                        // closes the window and shows a toast.
                        resultModel.setCorrectionOrNote(allList[position].examData.id, content)
                    }
                    errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                }
        // The false argument turns off infinite looping, so currentItem stays a plain index into
        // allList, which every handler here relies on.
        banner_all_ques.addBannerLifecycleObserver(this).setAdapter(allAdapter, false)
        tv_wrong_analysis.setOnClick {
            // If every answer is correct there is no wrong pager to show, so only a toast appears
            // and the panel stays as it is.
            if (allList.all { it.answerData.is_right == 1 }) ToastUtil.showToast(
                this@GaugeMockResultAty,
                "恭喜你全部回答正确哦~"
            )
            else {
                showQuestion()
                banner_all_ques.visibility = View.GONE
                banner_wrong_ques.visibility = View.VISIBLE
                // On the first tap wrongList is filled and the wrong pager built; on later taps
                // the existing adapter is reused and only reset to page 0.
                if (wrongAdapter == null) {
                    // 错题分析
                    wrongList.clear()
                    wrongList.addAll(allList.filter { data -> data.answerData.is_right != 1 })
                    wrongAdapter =
                        ExamAdapter(
                            this@GaugeMockResultAty,
                            wrongList
                        )
                            .setAddNote { position, content ->
                                addNoteWindow = AddNoteWindow(
                                    this@GaugeMockResultAty,
                                    content
                                ) { str ->
                                    showLoading()
                                    wrongList[position].answerData.list_id = wrongList[position].examData.id
                                    resultModel.addNote(wrongList[position].answerData.list_id, type, str)
                                }
                                addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                            }
                            .setErrorCorrection { position ->
                                errorCorrectionWindow = ErrorCorrectionWindow(
                                    this@GaugeMockResultAty
                                ) { content ->
                                    showLoading()
                                    resultModel.setCorrectionOrNote(wrongList[position].examData.id, content)
                                }
                                errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
                            }
                    banner_wrong_ques.addBannerLifecycleObserver(this@GaugeMockResultAty)
                        .setAdapter(wrongAdapter, false)
                    // Mirrors the all-pager listener, but shows each question's key over the full
                    // paper count instead of its position in wrongList.
                    banner_wrong_ques.addOnPageChangeListener(object : OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }

                        override fun onPageSelected(position: Int) {
                            val data = wrongList[position]
                            tv_genre_name.text =
                                data.examData.level2_genre_name.toString()
                            tv_current_num.text =
                                "${data.examData.key}/${allList.size}题"
                            iv_exam_collect.setImageResource(
                                if (data.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
                            )
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    })
                }
                // Opening the wrong analysis always starts at its first question, and the header
                // is set by hand because jumping without scrolling may not raise onPageSelected.
                banner_wrong_ques.setCurrentItem(0, false)
                tv_genre_name.text = wrongList[0].examData.level2_genre_name.toString()
                tv_current_num.text =
                    "${wrongList[0].examData.key}/${allList.size}题"
                iv_exam_collect.setImageResource(
                    if (wrongList[0].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
                )
            }
        }
        // Switches to the all pager at question 1 and resets the header to match.
        tv_all_analysis.setOnClick {
            showQuestion()
            banner_all_ques.visibility = View.VISIBLE
            banner_wrong_ques.visibility = View.GONE
            // 全部试题分析
            banner_all_ques.setCurrentItem(0, false)
            tv_genre_name.text = allList[0].examData.level2_genre_name.toString()
            tv_current_num.text =
                "1/${allList.size}题"
            iv_exam_collect.setImageResource(
                if (allList[0].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
            )
        }
        // Type 6 opens the gauge rank screen; any other type opens the mock rank screen.
        tv_go_rank.setOnClick {
            when (type) {
                6 -> {
                    val type6Intent =
                        Intent(
                            this@GaugeMockResultAty,
                            GaugeRankActivity::class.java
                        )
                    // Both screens get the sub id, the result id and the transfer bean built from
                    // the summary response, which is null if that response has not arrived.
                    IntentHelper.putExtras(
                        type6Intent, "sub_id" to positionId,
                        "result_id" to resultId, "result_data" to gaugeTransferBean
                    )
                    startActivity(type6Intent)
                }
                else -> {
                    val type7Intent =
                        Intent(
                            this@GaugeMockResultAty,
                            MockRankActivity::class.java
                        )
                    IntentHelper.putExtras(
                        type7Intent, "sub_id" to mockId,
                        "result_id" to resultId, "result_data" to gaugeTransferBean
                    )
                    startActivity(type7Intent)
                }
            }
        }
        // The card reports a group index and an index within that group, and these are turned into
        // one position in allList.
        itemAdapter = LastPaperCardItemAdapter<ExamResultRsp.ResultData>(this, resultList) {
                typeIndex, itemIndex ->
            showQuestion()
            banner_all_ques.visibility = View.VISIBLE
            banner_wrong_ques.visibility = View.GONE
            // 前面各题型的题数之和
            var itemCount = 0
            // The sizes of all earlier groups are added up: with groups of 10 and 5 questions,
            // typeIndex 1 and itemIndex 2 give page 12, shown as "13/total".
            for (i in 0 until typeIndex) { itemCount += resultList[i].list.size }
            banner_all_ques.setCurrentItem(itemCount + itemIndex, false)
            tv_genre_name.text = allList[itemCount + itemIndex].examData.level2_genre_name.toString()
            tv_current_num.text =
                "${itemCount + itemIndex + 1}/${allList.size}题"
            iv_exam_collect.setImageResource(
                if (allList[itemCount + itemIndex].examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
            )
        }
        rv_items.adapter = itemAdapter
        rv_items.layoutManager = LinearLayoutManager(this)

        // The settings button, visible only for type 6, opens the share flow.
        base_title.settingClick {
            val shareUrl = "https://m.exam-report.example/app/answer/id/$resultId"
            // Every share path sends the report link as plain text through the system chooser
            // titled with paperName, then closes the first dialog.
            val shareLink: () -> Unit = {
                startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, shareUrl),
                        paperName
                    )
                )
                firstDialog?.dismiss()
            }
            // The dialog is built once and reused, and each share target and copy-link path goes
            // through shareLink.
            if (firstDialog == null) {
                firstDialog =
                    ShareFriendDialog(this@GaugeMockResultAty, object : ShareFriendDialog.ShareClick {
                        override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) = shareLink()
                        override fun copyLink(dialog: ShareFriendDialog) = shareLink()
                    })
                        .setCreatePicShow()
                        .setCreatePicClick {
                            firstDialog?.dismiss()
                            if (shareDialog == null) {
                                // The picture dialog is built on first use from a bitmap of the
                                // result panel, and later uses show that same bitmap.
                                shareDialog = ShareGaugeDialog(this@GaugeMockResultAty, ll_result.drawToBitmap(), object : ShareGaugeDialog.ShareClick {
                                    override fun share(dialog: ShareGaugeDialog, type: SHARE_MEDIA) = shareLink()
                                })
                            }
                            shareDialog?.show()
                        }
            }
            firstDialog?.show()
        }
    }

    /**
     * From the question panel, Back returns to the result panel; only from the result panel does
     * it leave the screen.
     */
    override fun onBackPressed() {
        if (ll_result.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            showResult()
        }
    }

    /**
     * 显示试题面板
     */
    private fun showQuestion() {
        // The question panel uses a light status bar with dark icons, while showResult restores
        // the blue bar with light icons.
        ImmersionBar.with(this@GaugeMockResultAty)
            .statusBarColor(R.color.color_white_trans)
            .statusBarDarkFont(true)
            .init()
        ll_questions.visibility = View.VISIBLE
        ll_result.visibility = View.GONE
    }

    /**
     * 显示结果面板
     */
    private fun showResult() {
        ImmersionBar.with(this@GaugeMockResultAty)
            .statusBarColor(R.color.color_3c7bfc)
            .statusBarDarkFont(false)
            .init()
        ll_result.visibility = View.VISIBLE
        // The question panel is set to INVISIBLE rather than GONE, so it keeps its layout while
        // hidden.
        ll_questions.visibility = View.INVISIBLE
    }

    /**
     * Filled from main.name in the summary response; until then it is empty, and it is used only
     * as the chooser title.
     */
    private var paperName: String = ""
}
