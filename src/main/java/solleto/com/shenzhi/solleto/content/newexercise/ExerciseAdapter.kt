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
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.r0
import com.blankj.utilcode.util.u0
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.adapter.BannerAdapter
import com.telnovel.ktwing.ext.a
import com.telnovel.ktwing.ext.l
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
 * One banner page per ExamBean. Per-question UI state lives on the bean, not the holder, so it
 * survives rebinds and recycled holders. That state is showAnalysis, contentHeight, fillAnswers
 * and myNote.
 */
class ExerciseAdapter(val context: Context, val list: List<ExamBean>):
    BannerAdapter<ExamBean, RecyclerView.ViewHolder>(list) {
    /**
     * These values only identify view types. onCreateHolder treats any unknown value, SHORT_ANSWER
     * included, as a short-answer page.
     */
    private val GUIDE_PAGE = 11
    private val SINGLE_CHOICE = 22
    private val MULTIPLE_CHOICE = 33//多选
    private val GAP_FILLING = 44//填空
    private val SHORT_ANSWER = 55
    /**
     * The guide page calls goNext with isGuide true. Question pages call it with false after an
     * answer is submitted, passing the bean's filled answerData.
     */
    private var goNext: ((isGuide: Boolean, answerReq: SpecialExamAnswerReq) -> Unit)? = null
    private var addNote: ((position: Int, myNote: String) -> Unit)? = null
    private var errorCorrection: ((position: Int) -> Unit)? = null

    /**
     * Navigation callbacks set through the chainable setters. While one is null, its button does
     * nothing.
     */
    private var lastClick:(()->Unit)? = null
    private var cardClick:(()->Unit)? = null
    private var nextClick:(()->Unit)? = null

    /**
     * Two-step next button for multiple choice. The first tap submits the ticked options and
     * reveals the analysis, and the second tap navigates. It is only attached to
     * MultipleChoiceViewHolder, which the cast relies on.
     */
    private class MultipleNextClick(val holder: RecyclerView.ViewHolder,val bean: ExamBean,val adapter: ExerciseAdapter,val position: Int)  : (View) -> Unit {

        override fun invoke(view: View) {
            //下一题就是短暂的看完多选题的解析，然后可以往下一题了
            if (bean.showAnalysis) {//如果已经看过解析了
                adapter.nextClick?.invoke()
                return
            }
            // With nothing ticked the tap is ignored, so an empty multiple-choice answer is never
            // submitted.
            val viewHolder = holder as MultipleChoiceViewHolder
            //如果没选答案就返回
            if (!viewHolder.isChecked()) {
                return
            }
            //用户的答案
            val userAnswer = viewHolder.getUserAnswer()
            bean.answerData.user_answer = userAnswer

            // The subject and question ids are copied in on every submit so the request always
            // names the question it answers.
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id

            // showAnalysis is set before notifyItemChanged so the rebind shows the analysis. It
            // also makes the next tap take the navigation path.
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            //动一下分析模块，选答案的模块
            adapter.notifyItemChanged(position)
        }

    }

    /**
     * Same two-step flow for gap filling, except that blank input is accepted. Submitting with
     * every blank empty just reveals the analysis.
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
            bean.answerData.user_answer = bean.fillAnswers.joinToString("|")
            bean.answerData.subject_id = bean.examData.subject_id
            bean.answerData.questions = bean.examData.id
            // 更新状态
            bean.showAnalysis = true
            // 收起键盘
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is closed because the rebind makes the inputs read-only through
            // setEditable(!showAnalysis).
            imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)

            adapter.goNext?.invoke(false, bean.answerData)
            //动一下分析模块，选答案的模块
            adapter.notifyItemChanged(position)
        }

    }

    // 输入框内容变化时同步答案，并刷新按钮文字
    private class InputAnswerListener(val answers: MutableList<String>, val bean: ExamBean, val holder: RecyclerView.ViewHolder) : (Int, String) -> Unit {

        /**
         * index is the blank's position in answers, the same list the input adapter shows. The
         * whole list is copied into fillAnswers so the bean keeps one entry per blank, empty ones
         * included.
         */
        override fun invoke(index: Int, text: String) {
            answers[index] = text
            bean.fillAnswers.clear()
            bean.fillAnswers.addAll(answers)
            (holder as GapFillingViewHolder).nextButton.text = if (answers.all { answer -> answer.isEmpty() }) {
                "看解析"
            } else {
                "确定"
            }
        }

    }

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
     * Branches on holder type. A null bean binds nothing. Every branch resets visibility and
     * reassigns all listeners, because a recycled holder still carries the previous page's state.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindView(holder: RecyclerView.ViewHolder?, bean: ExamBean?, position: Int, size: Int) {
        if(holder is GuideHolder){
            // 引导页
            bean?.let {
                holder.tvMolecular.text = it.guideBean.molecular.toString()
                holder.tvDenominator.text = it.guideBean.denominator.toString()
                holder.tvTitle.text = it.guideBean.title
                holder.tvContent.text = it.guideBean.content
                // The guide page has no answer, so it forwards the bean's answerData as it is,
                // flagged isGuide.
                holder.tvGoExam.setOnClick { _ ->
                    goNext?.invoke(true, it.answerData)
                }
            }
        }else if(holder is SingleChoiceHolder){
            bean?.let {
                it.examData?.let { examData ->
                    val top = u0.b(124f) + e_2.j()
                    val height = r0.c() - top
                // 1. 如果素材为空，隐藏素材相关组件
                    if (examData.newText.isNullOrEmpty()) {
                        holder.nsvSingleMaterial.isVisible = false
                        holder.llSingleDrag.isVisible = false
                        // Without material, the question area takes the full height and no drag
                        // handle is shown.
                        holder.setContentHeight(height.toFloat()) // 高度占满
                    } else {
                        // 2. 有素材才显示，并加载
                        holder.nsvSingleMaterial.isVisible = true
                        holder.llSingleDrag.isVisible = true
                        holder.tvSingleMaterial.dealHtml(examData.newText)

                        // 高度逻辑
                        if (it.contentHeight.isEmpty()) {
                            // The default is applied only while no height is stored on the bean,
                            // so a height the user dragged to is kept when the page is rebound.
                            // For example, height 400 gives 260, inside the allowed 100..300.
                            it.contentHeight = height * 0.65f
                        }
                        holder.setContentHeight(it.contentHeight)

                        // 拖动限制
                        val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                        val limitHeight = height.toFloat()
                        val oldY = Ref.FloatRef()
                        holder.llSingleDrag.setOnTouchListener { v, event ->
                            when (event.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    oldY.element = event.rawY
                                    // true is posted on down and false on up or cancel, so
                                    // listeners on this key always see the pair for a finished
                                    // gesture.
                                    LiveEventBus.get("material_drag_state").post(true)
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    val offsetY = event.rawY - oldY.element
                                    // The offset is measured from the down point against the
                                    // height saved at drag start, not the last move. Starting at
                                    // 260, a finger 50 px lower gives 210, because dragging down
                                    // shrinks the material.
                                    val newHeight = it.contentHeight - offsetY
                                    // Moves that would leave 0.25..0.75 of height are ignored, not
                                    // clamped. With height 400, a move to 320 leaves the view at
                                    // the last accepted height.
                                    if (newHeight in (limitHeight * 0.25f)..(limitHeight * 0.75f)) {
                                        holder.setContentHeight(newHeight)
                                        tempHeight.element = newHeight
                                    }
                                }
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    // Cancel commits too, so an interrupted drag keeps the height
                                    // last shown.
                                    it.contentHeight = tempHeight.element
                                    LiveEventBus.get("material_drag_state").post(false)
                                }
                            }
                            // The touch is consumed so that the later MOVE and UP events reach
                            // this handle.
                            true
                        }
                    }

                    // 4. 设置题目内容
                    holder.tvType.text = when (examData.genre % 10) {
                        // getItemViewType routes only genre ending in 1 or 3 to this holder.
                        1 -> "单选题"
                        3 -> "判断题"
                        else -> "判断题"
                    }
                    // Titles containing an image are rendered as HTML from newTitle. Otherwise the
                    // plain title is shown in the other view, and only one of the two views is
                    // used.
                    if (examData.newTitle.contains("<img")) {
                        holder.frtSingleTitle.a()
                        holder.tvSingleTitle.l()
                        holder.tvSingleTitle.dealHtml(examData.newTitle)
                    } else {
                        holder.frtSingleTitle.l()
                        holder.tvSingleTitle.a()
                        holder.frtSingleTitle.text = examData.title
                    }
                    holder.applyTextSize(it.txtSize)
                    // 选项
                    holder.tvSingleA.dealHtml(examData.newOption.a)
                    holder.tvSingleA2.dealHtml(examData.newOption.b)
                    // Options C and D are hidden when empty, so two-option questions show only A
                    // and B.
                    holder.llSingleC.isVisible = (!examData.newOption.c.isNullOrEmpty()).also {
                        if (it) holder.tvSingleC.dealHtml(examData.newOption.c)
                    }
                    holder.llSingleD.isVisible = (!examData.newOption.d.isNullOrEmpty()).also {
                        if (it) holder.tvSingleD.dealHtml(examData.newOption.d)
                    }

                    // 状态切换
                    holder.clearChoices()
                    // Before submission, options are enabled and any stored user_answer is
                    // reselected. After it, the answer is marked and the analysis shown.
                    holder.llSingleAnswer.isVisible = it.showAnalysis
                    if (it.showAnalysis) {
                        holder.signAnswer(it.answerData)
                        // Analysis containing an image goes to the web view through loadHtmlData.
                        // Text-only analysis goes to the text view.
                        if (examData.analysis.contains("<img")) {
                            holder.webSingleAnalysis.l()
                            holder.tvSingleAnalysis.a()
                            holder.webSingleAnalysis.loadHtmlData(examData.analysis)
                        } else {
                            holder.webSingleAnalysis.a()
                            holder.tvSingleAnalysis.l()
                            holder.tvSingleAnalysis.dealHtml(examData.analysis)
                        }
                    } else {
                        holder.enableOptions()
                        holder.selectChoice(it.answerData.user_answer)
                    }

                    // 答案与统计
                    holder.tvSingleYourAnswer.text =  it.answerData.user_answer.ifEmpty { "未答" }
                    // An empty user_answer is shown as 未答.
                    holder.tvSingleRightAnswer.text = examData.answer
                    holder.tvSingleRightPercent.text = "${examData.right_rate}%"
                    // Only the first pivot is shown, and 无 when there are none.
                    holder.tvSingleExamPoint.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                    holder.tvSingleExamFrom.text = examData.source_name

                    // 我的笔记
                    examData.note?.forEachIndexed { index, note ->
                        if (note.user_id == UserCache.getUserId()) {
                            // If several notes belong to the current user, the last one wins.
                            // myNoteIndex is its position in examData.note.
                            it.myNote=note.content
                            it.myNoteIndex=index
                        }
                    }
                    // The button reads 修改笔记 only when the current user has a note.
                    holder.tvSingleAddNote.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                    // A null note list is shown as an empty list.
                    val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                    holder.rvSingleNotes.adapter = noteAdapter
                    holder.rvSingleNotes.layoutManager = LinearLayoutManager(context)

                    // 点击事件
                    holder.llSingleA.setOnClickListener { v ->
                        onSingleOptionA(it, this, position, v)
                    }
                    holder.llSingleB.setOnClickListener { v ->
                        onSingleOptionB(it, this, position, v)
                    }
                    holder.llSingleC.setOnClickListener { v ->
                        onSingleOptionC(it, this, position, v)
                    }
                    holder.llSingleD.setOnClickListener { v ->
                        onSingleOptionD(it, this, position, v)
                    }
                    holder.tvErrorCorrection.setOnClick {
                        errorCorrection?.invoke(position)
                    }
                    holder.tvSingleAddNote.setOnClick { _ ->
                        addNote?.invoke(position, it.myNote)
                    }

                    holder.tvExamLast.setOnClick {
                        lastClick?.invoke()
                    }
                    holder.tvExamCard.setOnClick {
                        cardClick?.invoke()
                    }
                    holder.tvExamNext.setOnClick {
                        nextClick?.invoke()
                    }
                }

            }
        }else if(holder is MultipleChoiceViewHolder){
            bean?.let{
                it.examData?.let { examData ->
                    // 顶部区域的高度
                    val top = u0.b(124f) + e_2.j()
                    // 实际显示试题的高度
                    val height = r0.c() - top
                    // 1. 如果素材为空，隐藏素材相关组件
                    if (examData.newText.isNullOrEmpty()) {
                        holder.nsvMaterial.isVisible = false
                        holder.llDrag.isVisible = false
                        // llContent设置为实际显示试题的高度
                        holder.setLlContentHeight(height.toFloat())
                    } else {
                        // 2. 有素材才显示，并加载
                        holder.nsvMaterial.isVisible = true
                        holder.llDrag.isVisible = true
                        holder.tvMaterial.dealHtml(examData.newText)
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
                        holder.llDrag.setOnTouchListener { v, event ->
                            when (event.action) {
                                // 初始化距离，记录原始按住的位置
                                MotionEvent.ACTION_DOWN -> {
                                    oldY.element = event.rawY
                                    // 通知开始拖动
                                    LiveEventBus.get("material_drag_state").post(true)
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
                                    LiveEventBus.get("material_drag_state").post(false)
                                }
                            }
                            true
                        }
                    }
                    // 题干简单处理
                    if (examData.newTitle.contains("<img")) {
                        holder.frtTitle.a()
                        holder.tvTitle.l()
                        holder.tvTitle.dealHtml(examData.newTitle)
                    } else {
                        holder.frtTitle.l()
                        holder.tvTitle.a()
                        holder.frtTitle.text = examData.title
                    }
                    holder.setTextSizes(it.txtSize)
                    // 选项
                    holder.tvA.dealHtml(examData.newOption.a)
                    holder.tvB.dealHtml(examData.newOption.b)
                    holder.tvC.dealHtml(examData.newOption.c)
                    holder.tvD.dealHtml(examData.newOption.d)
                    holder.llE.isVisible = (!examData.newOption.e.isNullOrEmpty()).also {
                        if (it) holder.tvE.dealHtml(examData.newOption.e)
                    }
                    holder.llF.isVisible = (!examData.newOption.f.isNullOrEmpty()).also {
                        if (it) holder.tvF.dealHtml(examData.newOption.f)
                    }
                    // 状态切换
                    holder.clearChecked()
                    holder.llAnswer.isVisible = it.showAnalysis
                    if (it.showAnalysis) {
                        holder.showUserChoices(it.answerData)
                        if (examData.analysis.contains("<img")) {
                            holder.webAnalysis.l()
                            holder.tvAnalysis.a()
                            holder.webAnalysis.loadHtmlData(examData.analysis)
                        } else {
                            holder.webAnalysis.a()
                            holder.tvAnalysis.l()
                            holder.tvAnalysis.dealHtml(examData.analysis)
                        }
                    } else {
                        holder.enableOptions()
                        // Restores the ticks from answerData after each toggle triggers a rebind,
                        // because clearChecked has just reset them.
                        holder.showAnswerFeedback(it.answerData)
                    }

                    // 答案与统计
                    holder.tvYourAnswer.text =  it.answerData.user_answer.ifEmpty { "未答" }
                    holder.tvRightAnswer.text = examData.answer
                    holder.tvRightPercent.text = "${examData.right_rate}%"
                    holder.tvExamPoint.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                    holder.tvExamFrom.text = examData.source_name

                    // 我的笔记
                    examData.note?.forEachIndexed { index, note ->
                        // 如果用户id是自己的id 就设置这里的变量
                        if (note.user_id == UserCache.getUserId()) {
                            it.myNote=note.content
                            it.myNoteIndex=index
                        }
                    }
                    holder.tvAddNote.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                    val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                    holder.rvNotes.adapter = noteAdapter
                    holder.rvNotes.layoutManager = LinearLayoutManager(context)

                    // 点击事件
                    holder.llA.setOnClickListener { _ ->
                        // 切换选中状态并保存答案
                        toggleMultipleOptionA(holder, it, this, position)
                    }
                    holder.llB.setOnClickListener { _ ->
                        toggleMultipleOptionB(holder, it, this, position)
                    }
                    holder.llC.setOnClickListener { _ ->
                        toggleMultipleOptionC(holder, it, this, position)
                    }
                    holder.llD.setOnClickListener { _ ->
                        toggleMultipleOptionD(holder, it, this, position)
                    }
                    holder.llE.setOnClickListener { _ ->
                        toggleMultipleOptionE(holder, it, this, position)
                    }
                    holder.llF.setOnClickListener { _ ->
                        toggleMultipleOptionF(holder, it, this, position)
                    }
                    holder.tvErrorCorrection.setOnClick {
                        errorCorrection?.invoke(position)
                    }
                    holder.tvAddNote.setOnClick { _ ->
                        addNote?.invoke(position, it.myNote)
                    }


                    holder.tvExamLast.setOnClick {
                        lastClick?.invoke()
                    }
                    holder.tvExamCard.setOnClick {
                        cardClick?.invoke()
                    }
                    // Unlike single choice, the next button here submits first and navigates only
                    // on the following tap.
                    holder.tvExamNext.setOnClick(MultipleNextClick(holder, it, this, position))
                }
            }
        }else if(holder is ShortAnswerHolder2){
            bean?.let{
                // A bean without examData returns from onBindView, leaving the holder's earlier
                // content in place.
                val examData = it.examData ?: return
                // 顶部区域的高度
                val top = u0.b(124f) + e_2.j()
                // 实际显示试题的高度
                val height = r0.c() - top
                // 1. 如果素材为空，隐藏素材相关组件
                if (examData.newText.isNullOrEmpty()) {
                    holder.materialScroll.isVisible = false
                    holder.dragLayout.isVisible = false
                    // 素材容器设置为实际显示试题的高度
                    holder.setContentHeight(height.toFloat())
                } else {
                    // 2. 有素材才显示，并加载
                    holder.materialScroll.isVisible = true
                    holder.dragLayout.isVisible = true
                    holder.materialText.dealHtml(examData.newText)
                    // 拖动到的高度保存在examBean的contentHeight里面
                    if (it.contentHeight.isEmpty()) {
                        // 比如实际是  400的高度,就设置为0.65*400=260左右的高度
                        it.contentHeight = height * 0.65f
                    }
                    // 把素材框的容器 设置为对应的260高度
                    holder.setContentHeight(it.contentHeight)
                    // 保存 原始高度
                    val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                    // 限制高度
                    val limitHeight = height.toFloat()
                    val oldY = Ref.FloatRef()
                    // 监听 拖动条的触摸事件 来动态更新高度
                    holder.dragLayout.setOnTouchListener { v, event ->
                        when (event.action) {
                            // 初始化距离，记录原始按住的位置
                            MotionEvent.ACTION_DOWN -> {
                                oldY.element = event.rawY
                                // 通知开始拖动
                                LiveEventBus.get("material_drag_state").post(true)
                            }
                            // MotionEvent已经捕获到了，后续的move和up都能接收到
                            // 开始拖动 根据原始位置 算偏移量 然后得到新高度
                            MotionEvent.ACTION_MOVE -> {
                                // 向下拖动时偏移为正，素材区随之变矮
                                val newHeight = it.contentHeight - (event.rawY - oldY.element)
                                // 只能拖动到  指定的最小和最高 0.25 0.75的数值
                                if (newHeight in (limitHeight * 0.25f)..(limitHeight * 0.75f)) {
                                    // 然后这个新高度，把 素材容器的高度也更新
                                    holder.setContentHeight(newHeight)
                                    // 然后这个高度赋值给 tempHeight
                                    tempHeight.element = newHeight
                                }
                            }
                            // 抬起或取消
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                // 再赋值给 contentHeight 然后保存
                                it.contentHeight = tempHeight.element
                                // 通知拖动结束
                                LiveEventBus.get("material_drag_state").post(false)
                            }
                        }
                        true
                    }
                }

                // The label comes from getQuestionType here rather than the fixed labels used for
                // single choice.
                holder.examTypeText.text=getQuestionType(examData.genre)
                // 题干简单处理
                if (examData.newTitle.contains("<img")) {
                    holder.titleRichText.a()
                    holder.examContentText.l()
                    holder.examContentText.dealHtml(examData.newTitle)
                } else {
                    holder.titleRichText.l()
                    holder.examContentText.a()
                    holder.titleRichText.text = examData.title
                }
                holder.applyTextSize(it.txtSize)

                holder.clearChecked()
                holder.answerLayout.isVisible = it.showAnalysis
                if (it.showAnalysis) {
                    holder.showUserAnswer(it.answerData)
                    if (examData.analysis.contains("<img")) {
                        holder.analysisWeb.l()
                        holder.analysisText.a()
                        holder.analysisWeb.loadHtmlData(examData.analysis)
                    } else {
                        holder.analysisWeb.a()
                        holder.analysisText.l()
                        holder.analysisText.dealHtml(examData.analysis)
                    }
                } else {
                    holder.enableOptions()
                    holder.highlightAnswer(it.answerData.user_answer)
                }



                // 答案与统计
                holder.examPointText.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                holder.examFromText.text = examData.source_name

                // 我的笔记
                examData.note?.forEachIndexed { index, note ->
                    // 如果用户id是自己的id 就设置这里的变量
                    if (note.user_id == UserCache.getUserId()) {
                        it.myNote=note.content
                        it.myNoteIndex=index
                    }
                }
                holder.addNoteText.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                holder.notesList.adapter = noteAdapter
                holder.notesList.layoutManager = LinearLayoutManager(context)

                // 点击事件
                holder.optionARadio.setOnClickListener { v ->
                    onShortOptionA(it, this, position, v)
                }
                // This page only offers A and B. Each tap submits at once through onShortOptionA
                // or onShortOptionB.
                holder.optionBRadio.setOnClickListener { v ->
                    onShortOptionB(it, this, position, v)
                }
                holder.errorCorrectionText.setOnClick {
                    errorCorrection?.invoke(position)
                }
                holder.addNoteText.setOnClick { _ ->
                    addNote?.invoke(position, it.myNote)
                }


                holder.examLastText.setOnClick {
                    lastClick?.invoke()
                }
                holder.examCardText.setOnClick {
                    cardClick?.invoke()
                }
                holder.examNextText.setOnClick {
                    nextClick?.invoke()
                }
            }
        }else if(holder is GapFillingViewHolder){
            bean?.let{
                val examData = it.examData ?: return
                // 顶部区域的高度
                val top = u0.b(124f) + e_2.j()
                // 实际显示试题的高度
                val height = r0.c() - top
                // 1. 如果素材为空，隐藏素材相关组件
                if (examData.newText.isNullOrEmpty()) {
                    holder.materialScroll.isVisible = false
                    holder.dragLayout.isVisible = false
                    // 素材容器设置为实际显示试题的高度
                    holder.setContentHeight(height.toFloat())
                } else {
                    // 2. 有素材才显示，并加载
                    holder.materialScroll.isVisible = true
                    holder.dragLayout.isVisible = true
                    holder.materialText.dealHtml(examData.newText)
                    // 拖动到的高度保存在examBean的contentHeight里面
                    if (it.contentHeight.isEmpty()) {
                        // 比如实际是  400的高度,就设置为0.65*400=260左右的高度
                        it.contentHeight = height * 0.65f
                    }
                    // 把素材框的容器 设置为对应的260高度
                    holder.setContentHeight(it.contentHeight)
                    // 保存 原始高度
                    val tempHeight = Ref.FloatRef().apply { element = it.contentHeight }
                    // 限制高度
                    val limitHeight = height.toFloat()
                    // The drag rules are the same as on the other pages, but they live in
                    // dispatchFillingMaterialTouch.
                    val oldY = Ref.FloatRef()
                    // 监听 拖动条的触摸事件 来动态更新高度
                    holder.dragLayout.setOnTouchListener { v, event ->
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
                if (examData.newTitle.contains("<img")) {
                    holder.titleRichText.a()
                    holder.titleText.l()
                    holder.titleText.dealHtml(examData.newTitle)
                } else {
                    holder.titleRichText.l()
                    holder.titleText.a()
                    holder.titleRichText.text = examData.title
                }
                // 1. 统计题干中有多少空（按实际题干里的空值数量生成输入框）
                val blankCount = examData.title.split("_____").size - 1

                // 2. 初始化答案列表（保留已有的答案，若数量不足则补空）
                val answers = MutableList(blankCount) { "" }
                // answers has one slot per "_____" in title. For example, "x_____y_____" splits
                // into three parts, giving two blanks. Saved fillAnswers are copied in by position
                // so typed text survives a rebind.
                it.fillAnswers.forEachIndexed { index, s ->
                    answers[index]=s
                }

                // 3. 适配器（支持接收外部更新通知）
                val inputAdapter = GapFillingInputAdapter(
                    answers = answers,
                    listener = InputAnswerListener(answers,it,holder)
                ).apply {
                    // Once the analysis is shown the blanks become read-only.
                    setEditable(!it.showAnalysis)
                }

                // 6. 绑定RecyclerView
                holder.answerList.apply {
                    adapter = inputAdapter
                    layoutManager = LinearLayoutManager(this@ExerciseAdapter.context)
                }
                holder.answerLayout.isVisible = it.showAnalysis
                if (it.showAnalysis) {
                    if (examData.analysis.contains("<img")) {
                        holder.analysisWebView.l()
                        holder.analysisText.a()
                        holder.analysisWebView.loadHtmlData(examData.analysis)
                    } else {
                        holder.analysisWebView.a()
                        holder.analysisText.l()
                        holder.analysisText.dealHtml(examData.analysis)
                    }

                    // Once submitted, the button reads 下一题 and GapFillingNextClick then only
                    // navigates. Before that it reads 看解析 while every blank is empty and 确定
                    // otherwise.
                    holder.nextButton.text="下一题"
                }else{
                    // 根据答案列表计算按钮文字
                    holder.nextButton.text = if (it.fillAnswers.all { answer -> answer.isEmpty() }) {
                        "看解析"
                    } else {
                        "确定"
                    }
                }

                holder.applyTextSize(it.txtSize)
                holder.rightAnswer.text = examData.answer
                holder.examPoint.text = if (examData.pivots.isNotEmpty()) examData.pivots[0] else "无"
                holder.examFrom.text = examData.source_name

                // 我的笔记
                examData.note?.forEachIndexed { index, note ->
                    // 如果用户id是自己的id 就设置这里的变量
                    if (note.user_id == UserCache.getUserId()) {
                        it.myNote=note.content
                        it.myNoteIndex=index
                    }
                }
                // Same rule as the other pages: 修改笔记 only when the current user has a note.
                holder.addNote.text = if (it.myNote.isEmpty()) "记笔记" else "修改笔记"
                val noteAdapter = NoteAdapter(context, examData.note ?: ArrayList())
                holder.notesList.adapter = noteAdapter
                holder.notesList.layoutManager = LinearLayoutManager(context)


                holder.errorCorrection.setOnClick {
                    errorCorrection?.invoke(position)
                }
                holder.addNote.setOnClick { _ ->
                    addNote?.invoke(position, it.myNote)
                }


                holder.lastButton.setOnClick {
                    lastClick?.invoke()
                }
                holder.cardButton.setOnClick {
                    cardClick?.invoke()
                }
                // This one button serves 看解析, 确定 and 下一题. GapFillingNextClick chooses its action
                // from showAnalysis.
                holder.nextButton.setOnClick(GapFillingNextClick(holder, it, this, position))//看解析
            }
        }
    }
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
            // Order matters here. The tick is flipped and saved into answerData before
            // notifyItemChanged, because the rebind clears the checkboxes and restores them from
            // answerData.
            val viewHolder = holder as MultipleChoiceViewHolder
            val isChecked = viewHolder.cbA.isChecked
            viewHolder.cbA.isChecked = !isChecked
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
            val isChecked = viewHolder.cbB.isChecked
            viewHolder.cbB.isChecked = !isChecked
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
            val isChecked = viewHolder.cbC.isChecked
            viewHolder.cbC.isChecked = !isChecked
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
            val isChecked = viewHolder.cbD.isChecked
            viewHolder.cbD.isChecked = !isChecked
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
            val isChecked = viewHolder.cbE.isChecked
            viewHolder.cbE.isChecked = !isChecked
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
            val isChecked = viewHolder.cbF.isChecked
            viewHolder.cbF.isChecked = !isChecked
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
            // One tap both records the answer and reveals the analysis; there is no confirm step.
            // showAnalysis is set before goNext and the rebind.
            bean.answerData.user_answer = "A"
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
            bean.answerData.user_answer = "B"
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
            // A single-choice tap submits immediately. The rebind then disables the options and
            // shows the analysis.
            bean.answerData.user_answer = "A"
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
            bean.answerData.user_answer = "B"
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
            bean.answerData.user_answer = "C"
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
            bean.answerData.user_answer = "D"
            bean.showAnalysis = true
            adapter.goNext?.invoke(false, bean.answerData)
            adapter.notifyItemChanged(position)
        }

        /**
         * 处理填空题素材拖动
         */
        private fun dispatchFillingMaterialTouch(
            downY: Ref.FloatRef,
            bean: ExamBean,
            dragMin: Float,
            dragMax: Float,
            holder: RecyclerView.ViewHolder,
            newHeight: Ref.FloatRef,
            v: View,
            event: MotionEvent
        ): Boolean {
            // Same drag rules as the inline listeners. Every action returns true so the handle
            // keeps receiving the gesture.
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY.element = event.rawY
                    LiveEventBus.get("material_drag_state").post(true)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = event.rawY - downY.element
                    // Measured against the height saved at drag start. For example, 260 with the
                    // finger 40 px higher gives 300, which is still allowed when height is 400.
                    val candidate = bean.contentHeight - dy
                    if (candidate in dragMin..dragMax) {
                        (holder as GapFillingViewHolder).setContentHeight(candidate)
                        newHeight.element = candidate
                    }
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // The bean is updated only here, so moves within one drag never compound.
                    bean.contentHeight = newHeight.element
                    LiveEventBus.get("material_drag_state").post(false)
                    true
                }
                else -> true
            }
        }
    }
    /**
     * Any viewType other than the four listed, SHORT_ANSWER included, inflates the short-answer
     * layout.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType==GUIDE_PAGE){
            // 引导页
            return GuideHolder(LayoutInflater.from(context).inflate(R.layout.hold_guide_text,parent,false))
        }else if(viewType==SINGLE_CHOICE){
            // 单选题
            SingleChoiceHolder(LayoutInflater.from(context).inflate(R.layout.holder_single_choice2,parent,false))
        }else if(viewType==MULTIPLE_CHOICE){
            // 多选题
            MultipleChoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_multiple_choice2,parent,false))
        }else if(viewType==GAP_FILLING){
            // 填空题
            GapFillingViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_gap_filling2,parent,false))
        }else{
            // 简答题
            ShortAnswerHolder2(LayoutInflater.from(context).inflate(R.layout.holder_short_answer2,parent,false))
        }
    }
    override fun getItemViewType(position: Int): Int {
        return if (list[position].isGuide) {
            GUIDE_PAGE
        } else {
            // Only the last digit of genre decides the type. For example, genre 12 ends in 2 and
            // is multiple choice. Digits other than 1, 2, 3 and 6 fall to the short-answer page.
            when(list[position].examData.genre%10){
                2->MULTIPLE_CHOICE
                6->GAP_FILLING
                1,3->SINGLE_CHOICE
                else->SHORT_ANSWER
            }
        }
    }

    /**
     * The setters return this so they can be chained after construction.
     */
    fun setAddNote(block: (Int, String) -> Unit): ExerciseAdapter {
        addNote = block
        return this
    }

    fun setErrorCorrection(block: (Int) -> Unit): ExerciseAdapter {
        errorCorrection = block
        return this
    }

    fun setGoNext(block: (isGuide: Boolean, answerReq: SpecialExamAnswerReq) -> Unit): ExerciseAdapter {
        goNext = block
        return this
    }
}
