/*
 * Binds a swipeable banner of exercise pages, one per ExamBean. Each page is either a guide page
 * or a question shown as single choice, multiple choice, gap filling or short answer.
 * getItemViewType picks the page kind from isGuide and the last digit of examData.genre,
 * onCreateHolder inflates the matching holder, and onBindView fills it and wires its clicks. State
 * that must survive a rebind lives on the ExamBean: the answer, showAnalysis, the fill-in text,
 * the dragged material height and the user's own note. Answer handlers change the bean and then
 * call notifyItemChanged so the page redraws from it; outside code supplies callbacks through
 * chained setters, and goNext receives the filled SpecialExamAnswerReq on each submission.
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.adapter.BannerAdapter
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlin.jvm.internal.Ref
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.NoteAdapter
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.content.newexam.GapFillingInputAdapter
import solleto.com.shenzhi.solleto.content.newexam.GuideHolder
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.getQuestionType
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * list goes to BannerAdapter as its data and is also indexed directly by getItemViewType, so the
 * position used there is the same position passed to onBindView.
 */
class ExerciseAdapter(val context: Context, val list: List<ExamBean>):
    BannerAdapter<ExamBean, RecyclerView.ViewHolder>(list) {
    /**
     * View type ids shared by getItemViewType and onCreateHolder; only their being distinct
     * matters here. SHORT_ANSWER is never compared in onCreateHolder and is handled by its final
     * else branch.
     */
    private val GUIDE_PAGE = 11
    private val SINGLE_CHOICE = 22
    private val MULTIPLE_CHOICE = 33//多选
    private val GAP_FILLING = 44//填空
    private val SHORT_ANSWER = 55
    /**
     * Submit callback. The guide page's start button calls it with true, and every question
     * submission calls it with false. The request passed is the bean's own answerData instance,
     * already stamped with subject and question ids.
     */
    internal var goNext: ((isGuide: Boolean, answerReq: SpecialExamAnswerReq) -> Unit)? = null
    /**
     * Receives the page position and the bean's myNote, which is the text of the user's own note
     * found during binding.
     */
    private var addNote: ((position: Int, myNote: String) -> Unit)? = null
    /**
     * Receives only the page position of the question being reported.
     */
    private var errorCorrection: ((position: Int) -> Unit)? = null

    /**
     * Navigation callbacks for the previous, answer-card and next buttons. Each button calls them
     * with ?.invoke, so a button whose callback was never set does nothing when tapped.
     */
    private var lastClick:(()->Unit)? = null
    private var cardClick:(()->Unit)? = null
    /**
     * nextClick is also the fall-through for the multiple-choice and gap-filling submit handlers
     * once a page's analysis is already showing.
     */
    internal var nextClick:(()->Unit)? = null

    /**
     * Handler for the multiple-choice next button, which works in two steps. The first press
     * submits, but only when at least one option is ticked. A later press, made once the analysis
     * is showing, moves on through nextClick.
     */
    private class MultipleNextClick(val holder: RecyclerView.ViewHolder,val bean: ExamBean,val adapter: ExerciseAdapter,val position: Int)  : (View) -> Unit {

        override fun invoke(view: View) {
            //下一题就是短暂的看完多选题的解析，然后可以往下一题了
            if (bean.showAnalysis) {//如果已经看过解析了
                // Second press: the answer was submitted on an earlier press, so only navigation
                // happens and goNext is not called again.
                adapter.nextClick?.invoke()
                return
            }
            // saveUserAnswer copies the holder's ticked options into answerData before the check.
            // An empty user_answer therefore means nothing is ticked, and the press is ignored
            // without marking the page answered.
            val viewHolder = holder as MultipleChoiceViewHolder
            //如果没选答案就返回
            viewHolder.saveUserAnswer(bean.answerData)
            if (bean.answerData.user_answer.isEmpty()) {
                return
            }

            // Stamps the request with the subject id and the question id so goNext receives an
            // answer tied to this question.
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id

            // Set before notifyItemChanged so the rebind takes the showAnalysis branch: the answer
            // panel appears and showAnswerFeedback marks the result.
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            //动一下分析模块，选答案的模块
            adapter.notifyItemChanged(position)
        }

    }

    /**
     * Handler for the gap-filling next button, with the same two-step pattern as multiple choice.
     * Unlike multiple choice, it submits even when every blank is empty, which is the state in
     * which the button reads 看解析.
     */
    private class GapFillingNextClick(val holder: RecyclerView.ViewHolder,val bean: ExamBean,val adapter: ExerciseAdapter,val position: Int)  : (View) -> Unit {

        override fun invoke(view: View) {
            //下一题就是短暂的看完填空题的解析，然后可以往下一题了
            if (bean.showAnalysis) {//如果已经看过解析了
                adapter.nextClick?.invoke()
                return
            }

            // 非空的答案
            val values = bean.fillAnswers.filter { it.isNotEmpty() }
            // 提交答案
            bean.answerData.user_answers=values
            // The answer is stored in two forms. user_answers keeps only the filled blanks, while
            // user_answer joins every blank, empty ones included, so each entry keeps its
            // position. Example: fillAnswers ["x","","y"] gives user_answers ["x","y"] and
            // user_answer "x,,y".
            bean.answerData.user_answer = bean.fillAnswers.joinToString(",")
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            // 更新状态
            bean.showAnalysis = true
            // 收起键盘
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the soft keyboard left open by the blank inputs, using the window token of the
            // tapped button.
            imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)

            // goNext runs before the rebind and receives answerData already filled above; the
            // rebind then locks the inputs through setEditable(false).
            adapter.goNext?.invoke(false, bean.answerData)
            //动一下分析模块，选答案的模块
            adapter.notifyItemChanged(position)
        }

    }

    // 输入框内容变化时同步答案，并刷新按钮文字
    private class InputAnswerListener(val answers: MutableList<String>, val bean: ExamBean, val holder: RecyclerView.ViewHolder) : (String, Int) -> Unit {

        /**
         * answers is the same list instance that was given to GapFillingInputAdapter, so writing
         * the edited index keeps the adapter's list and this listener in step.
         */
        override fun invoke(text: String, index: Int) {
            answers[index] = text
            // fillAnswers is replaced wholesale rather than appended to, so after each keystroke
            // it holds exactly one entry per blank. This is what lets typed text come back when
            // the page is rebound.
            bean.fillAnswers.clear()
            // The label changes live as the user types: 看解析 while every blank is empty, 确定 as soon
            // as any blank has text. The holder is cast unchecked, so this listener is only valid
            // for GapFillingHolder2 pages.
            bean.fillAnswers.addAll(answers)
            (holder as GapFillingHolder2).tv_exam_next.text = if (answers.all { answer -> answer.isEmpty() }) {
                "看解析"
            } else {
                "确定"
            }
        }

    }

    /**
     * Each setter replaces any earlier callback and returns the adapter, so a caller can chain
     * several setters in one expression.
     */
    fun setLastClick(block: () -> Unit): ExerciseAdapter {
        lastClick = block
        return this
    }

    fun setNextClick(block: () -> Unit): ExerciseAdapter {
        nextClick = block
        return this
    }

    fun setCardClick(block: () -> Unit): ExerciseAdapter {
        cardClick = block
        return this
    }

    /**
     * The lint suppression covers the drag-bar touch listeners, which consume events without
     * calling performClick. Binding branches on the holder's concrete class; a null bean leaves
     * the holder showing whatever it showed before.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindView(holder: RecyclerView.ViewHolder?, bean: ExamBean?, position: Int, size: Int) {
        // Guide page: shows guideBean.molecular and guideBean.denominator as text, plus its title
        // and content. Its button calls goNext with true and the bean's answerData.
        if(holder is GuideHolder){
            // 引导页
            bean?.let {
                holder.tvMolecular.text = it.guideBean.molecular.toString()
                holder.tvDenominator.text = it.guideBean.denominator.toString()
                holder.tvTitle.text = it.guideBean.title
                holder.tvContent.text = it.guideBean.content
                holder.tvGoExam.setOnClick { _ ->
                    goNext?.invoke(true, it.answerData)
                }
            }
        }else if(holder is SingleHolder2){
            bean?.let {
                it.examData?.let { examData ->
                    val top = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                    // Space left for the question below the top area: screen height minus 124dp
                    // and the status bar. Example: screen 2000px, status bar 80px and 124dp at
                    // density 3 (372px) give top 452 and height 1548.
                    val height = ScreenUtils.getScreenHeight() - top
                // 1. 如果素材为空，隐藏素材相关组件
                    if (examData.new_text.isNullOrEmpty()) {
                        // With no material, the material scroller and the drag bar are hidden and
                        // the content area takes the full height.
                        holder.nsv_single_material.isVisible = false
                        holder.ll_single_drag.isVisible = false
                        holder.setContentTop(height.toFloat()) // 高度占满
                    } else {
                        // 2. 有素材才显示，并加载
                        holder.nsv_single_material.isVisible = true
                        holder.ll_single_drag.isVisible = true
                        holder.tv_single_material.dealHtml(examData.new_text)

                        // 高度逻辑
                        if (it.contentHeight.isEmpty()) {
                            // Only when no height has been stored yet: the default split gives 65%
                            // of the height to the content area, which is 1548 × 0.65 = 1006.2 in
                            // the example. Later binds reuse the height the user last dragged to,
                            // which is kept on the bean.
                            it.contentHeight = height * 0.65f
                        }
                        holder.setContentTop(it.contentHeight)

                        // 拖动限制
                        val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                        val limitHeight = height.toFloat()
                        val oldY = Ref.FloatRef()
                        // The listener returns true for every event, which consumes ACTION_DOWN.
                        // Android requires that so the bar keeps receiving the MOVE and UP events
                        // of the same gesture.
                        holder.ll_single_drag.setOnTouchListener { v, event ->
                            when (event.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    // rawY is in screen coordinates, so the reference point stays
                                    // fixed even though setContentTop moves the bar under the
                                    // finger. LiveEventBus observers of material_drag_state get
                                    // true when a drag starts and false when it ends.
                                    oldY.element = event.rawY
                                    LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    // The offset is the total distance from the start of the
                                    // gesture, not a per-event delta, because contentHeight is
                                    // written only on UP. Dragging up makes the offset negative
                                    // and the content area taller.
                                    val offsetY = event.rawY - oldY.element
                                    val newHeight = it.contentHeight - offsetY
                                    // Heights outside 25%–75% of the available height are ignored,
                                    // and the layout stays at the last accepted height. Example
                                    // with 1548: the range is 387..1161. Starting at 1006.2,
                                    // dragging up 200px gives 1206.2, which is rejected; dragging
                                    // down 300px gives 706.2, which is applied.
                                    if (newHeight in (limitHeight * 0.25f)..(limitHeight * 0.75f)) {
                                        holder.setContentTop(newHeight)
                                        tempHeight.element = newHeight
                                    }
                                }
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    // Commits the last accepted height, on CANCEL as well as UP.
                                    // The next gesture starts from this value, and the next bind
                                    // restores it.
                                    it.contentHeight = tempHeight.element
                                    LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                }
                            }
                            true
                        }
                    }

                    // 4. 设置题目内容
                    holder.tv_type.text = when (examData.genre % 10) {
                        1 -> "单选题"
                        3 -> "判断题"
                        else -> "判断题"
                    }
                    // A title containing an image tag is rendered from new_title through dealHtml.
                    // Otherwise the plain examData.title goes into frt_single_title. The two views
                    // are toggled so only one of them shows.
                    if (examData.new_title.contains("<img")) {
                        holder.frt_single_title.gone()
                        holder.tv_single_title.visible()
                        holder.tv_single_title.dealHtml(examData.new_title)
                    } else {
                        holder.frt_single_title.visible()
                        holder.tv_single_title.gone()
                        holder.frt_single_title.text = examData.title
                    }
                    // Reapplies the bean's text size on every bind, because a recycled holder may
                    // still carry another page's size.
                    holder.settingSize(it.txtSize)
                    // 选项
                    holder.tv_single_A.dealHtml(examData.new_option.a)
                    holder.tv_single_B.dealHtml(examData.new_option.b)
                    // Rows C and D are shown only when their option text is non-empty, so
                    // two-option questions show just A and B. also() loads the text only in the
                    // visible case.
                    holder.ll_single_C.isVisible = (!examData.new_option.c.isNullOrEmpty()).also {
                        if (it) holder.tv_single_C.dealHtml(examData.new_option.c)
                    }
                    holder.ll_single_D.isVisible = (!examData.new_option.d.isNullOrEmpty()).also {
                        if (it) holder.tv_single_D.dealHtml(examData.new_option.d)
                    }

                    // 状态切换
                    holder.clearChecked()
                    // clearChecked runs first because the holder may have been bound to another
                    // page. If the question is submitted, the answer is marked and the analysis
                    // loaded; otherwise choosing is re-enabled and any stored user_answer is
                    // re-checked.
                    holder.ll_single_answer.isVisible = it.showAnalysis
                    if (it.showAnalysis) {
                        holder.signAnswer(it.answerData)
                        // An analysis containing an image tag goes to the web view through
                        // loadHtmlData; any other analysis goes to the text view through dealHtml.
                        if (examData.analysis.contains("<img")) {
                            holder.web_single_analysis.visible()
                            holder.tv_single_analysis.gone()
                            holder.web_single_analysis.loadHtmlData(examData.analysis)
                        } else {
                            holder.web_single_analysis.gone()
                            holder.tv_single_analysis.visible()
                            holder.tv_single_analysis.dealHtml(examData.analysis)
                        }
                    } else {
                        holder.initChoose()
                        holder.checkAnswer(it.answerData.user_answer)
                    }

                    // 答案与统计
                    holder.tv_single_your_answer.text =  it.answerData.user_answer.ifEmpty { "未答" }
                    // An empty user answer is shown as 未答. right_rate is shown as-is with %
                    // appended. Only the first pivot is shown, and 无 is shown when there is none.
                    holder.tv_single_right_answer.text = examData.answer
                    holder.tv_single_right_percent.text = "${examData.right_rate}%"
                    holder.tv_single_exam_point.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                    holder.tv_single_exam_from.text = examData.source_name

                    // 我的笔记
                    examData.note?.forEachIndexed { index, note ->
                        if (note.user_id == UserCache.getUserId()) {
                            // Every note carrying the current user's id overwrites myNote and
                            // myNoteIndex, so the last match wins. When nothing matches, the
                            // bean's earlier values are left untouched.
                            it.myNote=note.content
                            it.myNoteIndex=index
                        }
                    }
                    // The button reads 修改笔记 when a note of the user's was found, and 记笔记
                    // otherwise.
                    holder.tv_single_add_note.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                    // A new NoteAdapter is built on every bind. A null note list is shown as an
                    // empty list.
                    val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                    holder.rv_single_notes.adapter = noteAdapter
                    holder.rv_single_notes.layoutManager = LinearLayoutManager(context)

                    // 点击事件
                    holder.ll_single_A.setOnClickListener { v ->
                        onSingleOptionA(it, this, position, v)
                    }
                    // Each option tap submits at once through its companion handler; there is no
                    // confirm step for single choice.
                    holder.ll_single_B.setOnClickListener { v ->
                        onSingleOptionB(it, this, position, v)
                    }
                    holder.ll_single_C.setOnClickListener { v ->
                        onSingleOptionC(it, this, position, v)
                    }
                    holder.ll_single_D.setOnClickListener { v ->
                        onSingleOptionD(it, this, position, v)
                    }
                    holder.tv_error_correction.setOnClick {
                        // Error correction and the note button pass the position captured at bind
                        // time.
                        errorCorrection?.invoke(position)
                    }
                    holder.tv_single_add_note.setOnClick { _ ->
                        addNote?.invoke(position, it.myNote)
                    }

                    holder.tv_exam_last.setOnClick {
                        lastClick?.invoke()
                    }
                    holder.tv_exam_card.setOnClick {
                        cardClick?.invoke()
                    }
                    holder.tv_exam_next.setOnClick {
                        // The next button here only navigates, because submission already happened
                        // when an option was tapped.
                        nextClick?.invoke()
                    }
                }

            }
        }else if(holder is MultipleChoiceViewHolder){
            bean?.let{
                it.examData?.let { examData ->
                    // 顶部区域的高度
                    val top = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                    // 实际显示试题的高度
                    val height = ScreenUtils.getScreenHeight() - top
                    // 1. 如果素材为空，隐藏素材相关组件
                    if (examData.new_text.isNullOrEmpty()) {
                        // Same material layout and 25%–75% drag rule as single choice, with
                        // setLlContentHeight in place of setContentTop.
                        holder.getNsvMaterial().isVisible = false
                        holder.getLlDrag().isVisible = false
                        // llContent设置为实际显示试题的高度
                        holder.setLlContentHeight(height.toFloat())
                    } else {
                        // 2. 有素材才显示，并加载
                        holder.getNsvMaterial().isVisible = true
                        holder.getLlDrag().isVisible = true
                        holder.getTvMaterial().dealHtml(examData.new_text)
                        // 拖动到的高度保存在examBean的contentHeight里面
                        if (it.contentHeight.isEmpty()) {
                            // 比如实际是  400的高度,就设置为0.65*400=260左右的高度
                            it.contentHeight = height * 0.65f
                        }
                        // 把素材框的容器 设置为对应的260高度
                        holder.setLlContentHeight(it.contentHeight)
                        // 保存 原始高度
                        val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                        // 限制高度
                        val limitHeight = height.toFloat()
                        val oldY = Ref.FloatRef()
                        // 监听 拖动条的触摸事件 来动态更新高度
                        holder.getLlDrag().setOnTouchListener { v, event ->
                            when (event.action) {
                                // 初始化距离，记录原始按住的位置
                                MotionEvent.ACTION_DOWN -> {
                                    // Records where the finger went down; every MOVE of this
                                    // gesture measures its offset from this point.
                                    oldY.element = event.rawY
                                    // 通知开始拖动
                                    LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                }
                                // MotionEvent已经捕获到了，后续的move和up都能接收到
                                // 开始拖动 根据原始位置 算偏移量 然后得到新高度
                                MotionEvent.ACTION_MOVE -> {
                                    // 向下拖动时偏移为正，素材区随之变矮
                                    val newHeight = it.contentHeight - (event.rawY - oldY.element)
                                    // 只能拖动到  指定的最小和最高 0.25 0.75的数值
                                    if (newHeight in (limitHeight * 0.25f)..(limitHeight * 0.75f)) {
                                        // 然后这个新高度，把 素材容器的高度也更新
                                        holder.setLlContentHeight(newHeight)
                                        // 然后这个高度赋值给 tempHeight
                                        tempHeight.element = newHeight
                                    }
                                }
                                // 抬起或取消
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    // 再赋值给 contentHeight 然后保存
                                    it.contentHeight = tempHeight.element
                                    // 通知拖动结束
                                    LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                }
                            }
                            true
                        }
                    }
                    // 题干简单处理
                    if (examData.new_title.contains("<img")) {
                        holder.getFrtTitle().gone()
                        holder.getTvTitle().visible()
                        holder.getTvTitle().dealHtml(examData.new_title)
                    } else {
                        holder.getFrtTitle().visible()
                        holder.getTvTitle().gone()
                        holder.getFrtTitle().text = examData.title
                    }
                    holder.setTextSizes(it.txtSize)
                    // 选项
                    holder.getTvA().dealHtml(examData.new_option.a)
                    holder.getTvB().dealHtml(examData.new_option.b)
                    // Options A to D are always filled; only rows E and F depend on their text
                    // being non-empty.
                    holder.getTvC().dealHtml(examData.new_option.c)
                    holder.getTvD().dealHtml(examData.new_option.d)
                    holder.getLlE().isVisible = (!examData.new_option.e.isNullOrEmpty()).also {
                        if (it) holder.getTvE().dealHtml(examData.new_option.e)
                    }
                    holder.getLlF().isVisible = (!examData.new_option.f.isNullOrEmpty()).also {
                        if (it) holder.getTvF().dealHtml(examData.new_option.f)
                    }
                    // 状态切换
                    holder.clearChecked()
                    // Once submitted, showAnswerFeedback marks the result. Before that,
                    // enableOptions and showUserChoices restore the ticks from answerData; this
                    // matters because every toggle triggers a rebind.
                    holder.getLlAnswer().isVisible = it.showAnalysis
                    if (it.showAnalysis) {
                        holder.showAnswerFeedback(it.answerData)
                        if (examData.analysis.contains("<img")) {
                            holder.getWebAnalysis().visible()
                            holder.getTvAnalysis().gone()
                            holder.getWebAnalysis().loadHtmlData(examData.analysis)
                        } else {
                            holder.getWebAnalysis().gone()
                            holder.getTvAnalysis().visible()
                            holder.getTvAnalysis().dealHtml(examData.analysis)
                        }
                    } else {
                        holder.enableOptions()
                        holder.showUserChoices(it.answerData)
                    }

                    // 答案与统计
                    holder.getTvYourAnswer().text =  it.answerData.user_answer.ifEmpty { "未答" }
                    holder.getTvRightAnswer().text = examData.answer
                    holder.getTvRightPercent().text = "${examData.right_rate}%"
                    holder.getTvExamPoint().text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                    holder.getTvExamFrom().text = examData.source_name

                    // 我的笔记
                    examData.note?.forEachIndexed { index, note ->
                        // 如果用户id是自己的id 就设置这里的变量
                        if (note.user_id == UserCache.getUserId()) {
                            it.myNote=note.content
                            it.myNoteIndex=index
                        }
                    }
                    holder.getTvAddNote().text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                    val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                    holder.getRvNotes().adapter = noteAdapter
                    holder.getRvNotes().layoutManager = LinearLayoutManager(context)

                    // 点击事件
                    holder.getLlA().setOnClickListener { _ ->
                        // 切换选中状态并保存答案
                        toggleMultipleOptionA(holder, it, this, position)
                    }
                    // Each row tap goes through a toggle helper that flips the row's checkbox,
                    // saves the ticks into answerData and rebinds. Nothing is sent until the next
                    // button is pressed.
                    holder.getLlB().setOnClickListener { _ ->
                        toggleMultipleOptionB(holder, it, this, position)
                    }
                    holder.getLlC().setOnClickListener { _ ->
                        toggleMultipleOptionC(holder, it, this, position)
                    }
                    holder.getLlD().setOnClickListener { _ ->
                        toggleMultipleOptionD(holder, it, this, position)
                    }
                    holder.getLlE().setOnClickListener { _ ->
                        toggleMultipleOptionE(holder, it, this, position)
                    }
                    holder.getLlF().setOnClickListener { _ ->
                        toggleMultipleOptionF(holder, it, this, position)
                    }
                    holder.getTvErrorCorrection().setOnClick {
                        errorCorrection?.invoke(position)
                    }
                    holder.getTvAddNote().setOnClick { _ ->
                        addNote?.invoke(position, it.myNote)
                    }


                    holder.getTvExamLast().setOnClick {
                        lastClick?.invoke()
                    }
                    holder.getTvExamCard().setOnClick {
                        cardClick?.invoke()
                    }
                    // The next button uses MultipleNextClick rather than nextClick directly, which
                    // turns it into a submit-then-advance button.
                    holder.getTvExamNext().setOnClick(MultipleNextClick(holder, it, this, position))
                }
            }
        }else if(holder is ShortAnswerHolder2){
            bean?.let{
                // The elvis return exits onBindView itself, since let is inline. A bean without
                // examData therefore leaves the holder as it was.
                val examData = it.examData ?: return
                // 顶部区域的高度
                val top = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                // 实际显示试题的高度
                val height = ScreenUtils.getScreenHeight() - top
                // 1. 如果素材为空，隐藏素材相关组件
                if (examData.new_text.isNullOrEmpty()) {
                    // Same material handling as the other question kinds, driven through
                    // setContentTop.
                    holder.nsv_short_material.isVisible = false
                    holder.ll_short_drag.isVisible = false
                    // 素材容器设置为实际显示试题的高度
                    holder.setContentTop(height.toFloat())
                } else {
                    // 2. 有素材才显示，并加载
                    holder.nsv_short_material.isVisible = true
                    holder.ll_short_drag.isVisible = true
                    holder.tv_short_material.dealHtml(examData.new_text)
                    // 拖动到的高度保存在examBean的contentHeight里面
                    if (it.contentHeight.isEmpty()) {
                        // 比如实际是  400的高度,就设置为0.65*400=260左右的高度
                        it.contentHeight = height * 0.65f
                    }
                    // 把素材框的容器 设置为对应的260高度
                    holder.setContentTop(it.contentHeight)
                    // 保存 原始高度
                    val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                    // 限制高度
                    val limitHeight = height.toFloat()
                    val oldY = Ref.FloatRef()
                    // 监听 拖动条的触摸事件 来动态更新高度
                    holder.ll_short_drag.setOnTouchListener { v, event ->
                        when (event.action) {
                            // 初始化距离，记录原始按住的位置
                            MotionEvent.ACTION_DOWN -> {
                                oldY.element = event.rawY
                                // 通知开始拖动
                                LiveEventBus.get<Boolean>("material_drag_state").post(true)
                            }
                            // MotionEvent已经捕获到了，后续的move和up都能接收到
                            // 开始拖动 根据原始位置 算偏移量 然后得到新高度
                            MotionEvent.ACTION_MOVE -> {
                                // 向下拖动时偏移为正，素材区随之变矮
                                val newHeight = it.contentHeight - (event.rawY - oldY.element)
                                // 只能拖动到  指定的最小和最高 0.25 0.75的数值
                                if (newHeight in (limitHeight * 0.25f)..(limitHeight * 0.75f)) {
                                    // 然后这个新高度，把 素材容器的高度也更新
                                    holder.setContentTop(newHeight)
                                    // 然后这个高度赋值给 tempHeight
                                    tempHeight.element = newHeight
                                }
                            }
                            // 抬起或取消
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                // 再赋值给 contentHeight 然后保存
                                it.contentHeight = tempHeight.element
                                // 通知拖动结束
                                LiveEventBus.get<Boolean>("material_drag_state").post(false)
                            }
                        }
                        true
                    }
                }

                // Unlike single choice, the type label here comes from getQuestionType on the full
                // genre value.
                holder.tv_short_exam_type.text=getQuestionType(examData.genre)
                // 题干简单处理
                if (examData.new_title.contains("<img")) {
                    holder.frt_short_title.gone()
                    holder.tv_short_title.visible()
                    holder.tv_short_title.dealHtml(examData.new_title)
                } else {
                    holder.frt_short_title.visible()
                    holder.tv_short_title.gone()
                    holder.frt_short_title.text = examData.title
                }
                holder.settingSize(it.txtSize)

                holder.clearChecked()
                // The answer panel is visible only after submission. Before that, initChoose and
                // checkAnswer restore any stored user_answer.
                holder.ll_short_for_answer.isVisible = it.showAnalysis
                if (it.showAnalysis) {
                    holder.signAnswer(it.answerData)
                    if (examData.analysis.contains("<img")) {
                        holder.web_short_analysis.visible()
                        holder.tv_short_analysis.gone()
                        holder.web_short_analysis.loadHtmlData(examData.analysis)
                    } else {
                        holder.web_short_analysis.gone()
                        holder.tv_short_analysis.visible()
                        holder.tv_short_analysis.dealHtml(examData.analysis)
                    }
                } else {
                    holder.initChoose()
                    holder.checkAnswer(it.answerData.user_answer)
                }



                // 答案与统计
                holder.tv_short_exam_point.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                // No your-answer or right-answer text is set for this kind; only the first pivot
                // and the source name are shown.
                holder.tv_short_exam_from.text = examData.source_name

                // 我的笔记
                examData.note?.forEachIndexed { index, note ->
                    // 如果用户id是自己的id 就设置这里的变量
                    if (note.user_id == UserCache.getUserId()) {
                        it.myNote=note.content
                        it.myNoteIndex=index
                    }
                }
                holder.tv_short_add_note.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                holder.rv_short_notes.adapter = noteAdapter
                holder.rv_short_notes.layoutManager = LinearLayoutManager(context)

                // 点击事件
                holder.ll_short_A.setOnClickListener { v ->
                    onShortOptionA(it, this, position, v)
                }
                // Short-answer pages wire only rows A and B. Each one submits at once, following
                // the same path as single choice.
                holder.ll_short_B.setOnClickListener { v ->
                    onShortOptionB(it, this, position, v)
                }
                holder.tv_error_correction.setOnClick {
                    errorCorrection?.invoke(position)
                }
                holder.tv_short_add_note.setOnClick { _ ->
                    addNote?.invoke(position, it.myNote)
                }


                holder.tv_exam_last.setOnClick {
                    lastClick?.invoke()
                }
                holder.tv_exam_card.setOnClick {
                    cardClick?.invoke()
                }
                holder.tv_exam_next.setOnClick {
                    // The next button only navigates, because submission happens when an option
                    // row is tapped.
                    nextClick?.invoke()
                }
            }
        }else if(holder is GapFillingHolder2){
            bean?.let{
                // A null examData exits onBindView, as in the short-answer branch.
                val examData = it.examData ?: return
                // 顶部区域的高度
                val top = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                // 实际显示试题的高度
                val height = ScreenUtils.getScreenHeight() - top
                // 1. 如果素材为空，隐藏素材相关组件
                if (examData.new_text.isNullOrEmpty()) {
                    holder.nsv_filling_material.isVisible = false
                    holder.ll_filling_drag.isVisible = false
                    // 素材容器设置为实际显示试题的高度
                    holder.setContentTop(height.toFloat())
                } else {
                    // 2. 有素材才显示，并加载
                    holder.nsv_filling_material.isVisible = true
                    holder.ll_filling_drag.isVisible = true
                    holder.tv_filling_material.dealHtml(examData.new_text)
                    // 拖动到的高度保存在examBean的contentHeight里面
                    if (it.contentHeight.isEmpty()) {
                        // 比如实际是  400的高度,就设置为0.65*400=260左右的高度
                        it.contentHeight = height * 0.65f
                    }
                    // 把素材框的容器 设置为对应的260高度
                    holder.setContentTop(it.contentHeight)
                    // 保存 原始高度
                    val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                    // 限制高度
                    val limitHeight = height.toFloat()
                    // Gap filling sends its drag through dispatchFillingMaterialTouch, with the
                    // 25% and 75% bounds computed once here.
                    val oldY = Ref.FloatRef()
                    // 监听 拖动条的触摸事件 来动态更新高度
                    holder.ll_filling_drag.setOnTouchListener { v, event ->
                        dispatchFillingMaterialTouch(
                            downY = oldY,
                            bean = it,
                            dragMin = limitHeight * 0.25f,
                            dragMax = limitHeight * 0.75f,
                            holder = holder,
                            newHeight = tempHeight,
                            v = v,
                            event = event
                        )
                    }
                }

                // 题干简单处理
                if (examData.new_title.contains("<img")) {
                    holder.frt_filling_title.gone()
                    holder.tv_filling_title.visible()
                    holder.tv_filling_title.dealHtml(examData.new_title)
                } else {
                    holder.frt_filling_title.visible()
                    holder.tv_filling_title.gone()
                    holder.frt_filling_title.text = examData.title
                }
                // 1. 统计题干中有多少空（按实际题干里的空值数量生成输入框）
                val blankCount = examData.title.split("_____").size - 1

                // 2. 初始化答案列表（保留已有的答案，若数量不足则补空）
                val answers = MutableList(blankCount) { "" }
                // The number of blanks comes from splitting examData.title on the five-underscore
                // marker. "A_____B_____" splits into ["A","B",""], size 3, so 2 blanks; a title
                // with no marker gives 0. Saved fillAnswers are then copied in by position so
                // typed text returns after a rebind.
                it.fillAnswers.forEachIndexed { index, s ->
                    answers[index]=s
                }

                // 3. 适配器（支持接收外部更新通知）
                val inputAdapter = GapFillingInputAdapter(
                    answers = answers,
                    listener = InputAnswerListener(answers,it,holder)
                ).apply {
                    // Inputs are locked once the question has been submitted.
                    setEditable(!it.showAnalysis)
                }

                // 6. 绑定RecyclerView
                holder.rv_filling_answer.apply {
                    // A new input adapter is built on every bind, sharing the answers list with
                    // its listener.
                    adapter = inputAdapter
                    layoutManager = LinearLayoutManager(this@ExerciseAdapter.context)
                }
                holder.ll_filling_for_answer.isVisible = it.showAnalysis
                if (it.showAnalysis) {
                    if (examData.analysis.contains("<img")) {
                        holder.web_filling_analysis.visible()
                        holder.tv_filling_analysis.gone()
                        holder.web_filling_analysis.loadHtmlData(examData.analysis)
                    } else {
                        holder.web_filling_analysis.gone()
                        holder.tv_filling_analysis.visible()
                        holder.tv_filling_analysis.dealHtml(examData.analysis)
                    }

                    // After submission the label reads 下一题, and the next press navigates. Before
                    // that it follows the same rule as InputAnswerListener; all() returns true on
                    // an empty fillAnswers, so a fresh page reads 看解析.
                    holder.tv_exam_next.text="下一题"
                }else{
                    // 根据答案列表计算按钮文字
                    holder.tv_exam_next.text = if (it.fillAnswers.all { answer -> answer.isEmpty() }) {
                        "看解析"
                    } else {
                        "确定"
                    }
                }

                holder.settingSize(it.txtSize)
                // The right answer, the first pivot (无 when there is none) and the source name are
                // set on every bind, but the panel holding them shows only after submission.
                holder.tv_filling_right_answer.text = examData.answer
                holder.tv_filling_exam_point.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                holder.tv_filling_exam_from.text = examData.source_name

                // 我的笔记
                examData.note?.forEachIndexed { index, note ->
                    // 如果用户id是自己的id 就设置这里的变量
                    if (note.user_id == UserCache.getUserId()) {
                        it.myNote=note.content
                        it.myNoteIndex=index
                    }
                }
                holder.tv_filling_add_note.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                holder.rv_filling_notes.adapter = noteAdapter
                holder.rv_filling_notes.layoutManager = LinearLayoutManager(context)


                holder.tv_error_correction.setOnClick {
                    errorCorrection?.invoke(position)
                }
                holder.tv_filling_add_note.setOnClick { _ ->
                    addNote?.invoke(position, it.myNote)
                }


                holder.tv_exam_last.setOnClick {
                    lastClick?.invoke()
                }
                holder.tv_exam_card.setOnClick {
                    cardClick?.invoke()
                }
                // The next button uses GapFillingNextClick, which submits first and navigates on a
                // later press.
                holder.tv_exam_next.setOnClick(GapFillingNextClick(holder, it, this, position))//看解析
            }
        }
    }
    /**
     * The handlers take the adapter as a parameter and reach goNext and notifyItemChanged through
     * it. Each handler casts or uses the holder it is given and expects the matching holder class.
     */
    companion object {
        /**
         * 切换多选题选项A的选择状态
         */
        private fun toggleMultipleOptionA(
            holder: RecyclerView.ViewHolder,
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int
        ) {
            // Flips option A's checkbox, saves the ticks into answerData, then rebinds. The rebind
            // restores the ticks from answerData through showUserChoices. The B to F helpers below
            // follow the same steps with their own checkbox.
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.getCbA().isChecked
            viewHolder.getCbA().isChecked = !isChecked
            // The answer is saved before notifyItemChanged because the rebind redraws the ticks
            // from answerData, not from the checkbox itself.
            viewHolder.saveUserAnswer(bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 切换多选题选项B的选择状态
         */
        private fun toggleMultipleOptionB(
            holder: RecyclerView.ViewHolder,
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int
        ) {
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.getCbB().isChecked
            viewHolder.getCbB().isChecked = !isChecked
            viewHolder.saveUserAnswer(bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 切换多选题选项C的选择状态
         */
        private fun toggleMultipleOptionC(
            holder: RecyclerView.ViewHolder,
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int
        ) {
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.getCbC().isChecked
            viewHolder.getCbC().isChecked = !isChecked
            viewHolder.saveUserAnswer(bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 切换多选题选项D的选择状态
         */
        private fun toggleMultipleOptionD(
            holder: RecyclerView.ViewHolder,
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int
        ) {
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.getCbD().isChecked
            viewHolder.getCbD().isChecked = !isChecked
            viewHolder.saveUserAnswer(bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 切换多选题选项E的选择状态
         */
        private fun toggleMultipleOptionE(
            holder: RecyclerView.ViewHolder,
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int
        ) {
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.getCbE().isChecked
            viewHolder.getCbE().isChecked = !isChecked
            viewHolder.saveUserAnswer(bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 切换多选题选项F的选择状态
         */
        private fun toggleMultipleOptionF(
            holder: RecyclerView.ViewHolder,
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int
        ) {
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.getCbF().isChecked
            viewHolder.getCbF().isChecked = !isChecked
            viewHolder.saveUserAnswer(bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理简答题选项A的点击
         */
        private fun onShortOptionA(
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int,
            v: View
        ) {
            // Submits letter A. It writes the answer, stamps the subject and question ids, sets
            // showAnalysis, calls goNext and rebinds; the view argument is not used.
            bean.answerData.user_answer = "A"
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理简答题选项B的点击
         */
        private fun onShortOptionB(
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int,
            v: View
        ) {
            // Same submission steps as option A, with letter B.
            bean.answerData.user_answer = "B"
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理单选题选项A的点击
         */
        private fun onSingleOptionA(
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int,
            v: View
        ) {
            // Single-choice submission. showAnalysis is set before goNext and the rebind, so the
            // redrawn page shows the marked answer and the analysis.
            bean.answerData.user_answer = "A"
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理单选题选项B的点击
         */
        private fun onSingleOptionB(
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int,
            v: View
        ) {
            // Same submission steps as option A, with letter B.
            bean.answerData.user_answer = "B"
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理单选题选项C的点击
         */
        private fun onSingleOptionC(
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int,
            v: View
        ) {
            // Same submission steps as option A, with letter C, which is reachable only when the C
            // row is visible.
            bean.answerData.user_answer = "C"
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理单选题选项D的点击
         */
        private fun onSingleOptionD(
            bean: ExamBean,
            adapter: ExerciseAdapter,
            position: Int,
            v: View
        ) {
            // Same submission steps as option A, with letter D, which is reachable only when the D
            // row is visible.
            bean.answerData.user_answer = "D"
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理填空题素材拖动
         */
        internal fun dispatchFillingMaterialTouch(
            downY: Ref.FloatRef,
            bean: ExamBean,
            dragMin: Float,
            dragMax: Float,
            holder: RecyclerView.ViewHolder,
            newHeight: Ref.FloatRef,
            v: View,
            event: MotionEvent
        ): Boolean {
            // Returns true for every action, including ones not listed, so the drag bar keeps
            // receiving the whole gesture. The logic matches the inline drag handlers of the other
            // question kinds.
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY.element = event.rawY
                    LiveEventBus.get<Boolean>("material_drag_state").post(true)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = event.rawY - downY.element
                    // The candidate height is measured from bean.contentHeight, which stays fixed
                    // until UP, so dy is the total drag distance. Example: contentHeight 900 and
                    // the finger 150px below where it went down give 750.
                    val candidate = bean.contentHeight - dy
                    if (candidate in dragMin..dragMax) {
                        (holder as GapFillingHolder2).setContentTop(candidate)
                        newHeight.element = candidate
                    }
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Commits the last accepted height on UP or CANCEL, so the next gesture and
                    // the next bind start from it.
                    bean.contentHeight = newHeight.element
                    LiveEventBus.get<Boolean>("material_drag_state").post(false)
                    true
                }
                else -> true
            }
        }
    }
    /**
     * Inflates with attachToRoot false so the banner's RecyclerView attaches the view itself. Any
     * view type other than the first four, SHORT_ANSWER included, gets the short-answer layout.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType==GUIDE_PAGE){
            // 引导页
            return GuideHolder(LayoutInflater.from(context).inflate(R.layout.hold_guide_text,parent,false))
        }else if(viewType==SINGLE_CHOICE){
            // 单选题
            SingleHolder2(LayoutInflater.from(context).inflate(R.layout.holder_single_choice2,parent,false))
        }else if(viewType==MULTIPLE_CHOICE){
            // 多选题
            MultipleChoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_multiple_choice2,parent,false))
        }else if(viewType==GAP_FILLING){
            // 填空题
            GapFillingHolder2(LayoutInflater.from(context).inflate(R.layout.holder_gap_filling2,parent,false))
        }else{
            // 简答题
            ShortAnswerHolder2(LayoutInflater.from(context).inflate(R.layout.holder_short_answer2,parent,false))
        }
    }
    override fun getItemViewType(position: Int): Int {
        // isGuide is checked first, so guide pages never read examData.
        return if (list[position].isGuide) {
            GUIDE_PAGE
        } else {
            // The page kind comes from genre's last digit. Examples: genre 12 gives 2 and multiple
            // choice; 16 gives 6 and gap filling; 21 gives 1 and single choice; 13 gives 3 and
            // also single choice; 5 gives short answer.
            when(list[position].examData.genre%10){
                2->MULTIPLE_CHOICE
                6->GAP_FILLING
                1,3->SINGLE_CHOICE
                else->SHORT_ANSWER
            }
        }
    }

    /**
     * The note callback receives the position and the current myNote, which is empty when the user
     * has no note yet.
     */
    fun setAddNote(block: (Int, String) -> Unit): ExerciseAdapter {
        addNote = block
        return this
    }

    /**
     * The error-correction callback receives only the position.
     */
    fun setErrorCorrection(block: (Int) -> Unit): ExerciseAdapter {
        errorCorrection = block
        return this
    }

    /**
     * goNext receives false with the filled answer on question submission, and true from the guide
     * page.
     */
    fun setGoNext(block: (isGuide: Boolean, answerReq: SpecialExamAnswerReq) -> Unit): ExerciseAdapter {
        goNext = block
        return this
    }
}
