/*
 * Feeds a banner pager with exam pages: a guide page plus four question layouts chosen from
 * ExamBean.isGuide and examData.genre. onBindView copies the question data into the holder, along
 * with the bean's per-page UI state (contentHeight, txtSize, showAnalysis, fillAnswers, myNote).
 * Input is written back into bean.answerData and followed by notifyItemChanged(position), so each
 * page is redrawn from its bean rather than from its views. Results leave through the goNext,
 * addNote and errorCorrection callbacks, which are read at click time, so an unset callback makes
 * its click a no-op. Dragging a material divider stores the panel height in bean.contentHeight and
 * posts drag start and end on "material_drag_state".
 */
package solleto.com.shenzhi.solleto.content.newexam

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.getQuestionType
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * The list is passed to BannerAdapter and is also read directly by position in getItemViewType, so
 * both must see the same items in the same order.
 */
class ExamAdapter(
    val context: Context,
    val list: MutableList<ExamBean>,
) : BannerAdapter<ExamBean, RecyclerView.ViewHolder>(list) {
    /**
     * Called with a page's answerData when the guide page's start button is tapped or when a
     * single-choice, true/false or fallback-layout option is picked; multiple-choice toggles and
     * gap-filling input do not call it.
     */
    private var goNext: ((SpecialExamAnswerReq) -> Unit)? = null
    /**
     * Receives the bound position and the bean.myNote value read at tap time when a page's note
     * button is tapped.
     */
    private var addNote: ((Int, String) -> Unit)? = null
    /**
     * Receives the position captured at bind time when a question's error-correction button is
     * tapped.
     */
    private var errorCorrection: ((Int) -> Unit)? = null

    /**
     * Private view-type codes returned by getItemViewType and matched in onCreateHolder; they only
     * need to differ from one another.
     */
    private val GUIDE_PAGE = 11
    private val SINGLE_CHOICE = 22//单选
    private val MULTIPLE_CHOICE = 33//多选
    private val GAP_FILLING = 44//填空
    private val SHORT_ANSWER = 55//简答题

    /**
     * Inflates one layout per view-type code without attaching it to parent. The final else means
     * any code other than the first four gets a ShortAnswerHolder rather than an error.
     */
    override fun onCreateHolder(
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == GUIDE_PAGE) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.hold_guide_text, parent, false)
            GuideHolder(itemView)
        } else if (viewType == SINGLE_CHOICE) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.holder_single_choice, parent, false)
            SingleHolder(itemView)
        } else if (viewType == MULTIPLE_CHOICE) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.holder_multiple_choice, parent, false)
            MultipleHolder(itemView)
        } else if (viewType == GAP_FILLING) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.holder_gap_filling, parent, false)
            GapFillingHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.holder_short_answer, parent, false)
            ShortAnswerHolder(itemView)
        }
    }

    /**
     * Each setter stores its callback and returns the adapter, so the calls can be chained after
     * construction; a later call replaces the earlier callback.
     */
    fun setGoNext(block: (SpecialExamAnswerReq) -> Unit): ExamAdapter{
        goNext = block
        return this
    }

    fun setAddNote(block: (Int, String) -> Unit): ExamAdapter{
        addNote = block
        return this
    }

    fun setErrorCorrection(block: (Int) -> Unit): ExamAdapter{
        errorCorrection = block
        return this
    }

    /**
     * Guide items take precedence over genre. For question items only the last decimal digit of
     * genre picks the layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position].isGuide) {
            GUIDE_PAGE
        } else when (list[position].examData.genre % 10) {
            1 -> SINGLE_CHOICE
            3 -> SINGLE_CHOICE
            2 -> MULTIPLE_CHOICE
            6 -> GAP_FILLING
            else -> SHORT_ANSWER
        }
    }

    /**
     * Each branch runs only for a non-null bean and sets the text and visibility of the views it
     * shows, because holders are reused across pages. It also re-installs click and touch
     * listeners that capture this bean and position.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        bean: ExamBean?,
        position: Int,
        pageSize: Int
    ) {
        when (holder) {
            //________________________________________________________引导页________________________________________________________
            is GuideHolder -> {
                // A null bean leaves the holder as it was. Molecular and denominator go through
                // toString, so they appear as plain numbers.
                bean?.let {
                    holder.tvMolecular.text = it.guideBean.molecular.toString()
                    holder.tvDenominator.text = it.guideBean.denominator.toString()
                    holder.tvTitle.text = it.guideBean.title
                    holder.tvContent.text = it.guideBean.content
                    // Starting the exam reports the guide item's own answerData through goNext.
                    holder.tvGoExam.setOnClick { goNext?.invoke(bean.answerData) }
                }
            }
            //________________________________________________________单选 & 判断题________________________________________________________
            is SingleHolder -> {
                // Single-choice and true/false pages share this holder; the tv_type label further
                // down tells them apart by genre.
                bean?.let { _ ->
                    bean.examData?.apply {
                        // editHeight is ScreenUtils.getScreenHeight() minus realMaxHeight. Every material and content
                        // height below is a fraction of it: 65% default, with a 25%–75% drag
                        // range.
                        val realMaxHeight = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                        val editHeight = ScreenUtils.getScreenHeight() - realMaxHeight
                        //材料
                        if (new_text.isNullOrEmpty()) {
                            holder.nsv_single_material.visibility = View.GONE
                            holder.ll_single_drag.visibility = View.GONE
                            // Setting the top here as well keeps a reused holder from keeping a
                            // dragged height from an earlier page that had material.
                            holder.setContentTop(editHeight.toFloat())
                        } else {
                            holder.nsv_single_material.visibility = View.VISIBLE
                            holder.ll_single_drag.visibility = View.VISIBLE
                            holder.tv_single_material.dealHtml(new_text)

                            // The default is applied only while the bean's height is still empty,
                            // so a height the user dragged to survives rebinds and page swipes.
                            // Example: an editHeight of 1600 px gives 1040 px.
                            if (bean.contentHeight.isEmpty()) bean.contentHeight = editHeight * 0.65f

                            holder.setContentTop(bean.contentHeight)

                            // newHeight and y0 are locals captured by the listener below, so each
                            // bind starts a fresh drag state seeded from the bean.
                            var newHeight: Float
                            newHeight = bean.contentHeight
                            val hh = editHeight.toFloat()
                            var y0 = 0f
                            // Example: an editHeight of 1600 px gives an allowed range of 400 to
                            // 1200 px.
                            val minHeight = 0.25f * hh
                            val maxHeight = 0.75f * hh
                            // The listener consumes the whole gesture. It resizes only the content
                            // panel while the finger moves and writes the size to the bean only
                            // when the gesture ends.
                            holder.ll_single_drag.setOnTouchListener { v, event ->
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        // rawY is screen-relative, so moving the panel under the
                                        // finger does not shift the reference point. The true
                                        // posted here and the false posted on release or cancel
                                        // bracket each drag.
                                        y0 = event.rawY
                                        LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                    }
                                    MotionEvent.ACTION_MOVE -> {
                                        // The offset is measured from the gesture start against
                                        // bean.contentHeight, which stays unchanged until release,
                                        // so moving up (negative ddy) grows the panel. Example: a
                                        // contentHeight of 1040 and a 100 px upward move give
                                        // 1140.
                                        val ddy = event.rawY - y0
                                        val tempHeight = bean.contentHeight - ddy
                                        // Out-of-range values are dropped, not clamped, so the
                                        // panel stays at the last in-range height. With a maximum
                                        // of 1200, a move that would reach 1250 leaves the panel
                                        // at its previous size.
                                        if (tempHeight in minHeight..maxHeight) {
                                            holder.setContentTop(tempHeight)
                                            newHeight = tempHeight
                                        }
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        // Committing on release stores the height in the bean, and
                                        // later binds read it back. A tap without movement commits
                                        // the unchanged starting height.
                                        bean.contentHeight = newHeight
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                    MotionEvent.ACTION_POINTER_DOWN -> {}
                                    MotionEvent.ACTION_POINTER_UP -> {}
                                    // A cancelled gesture also keeps the last applied height and
                                    // ends the drag state, so the panel and the bean stay in step.
                                    MotionEvent.ACTION_CANCEL -> {
                                        bean.contentHeight = newHeight
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                }
                                // Returning true claims ACTION_DOWN, which is what makes the later
                                // move, up and cancel events arrive at this listener.
                                true
                            }
                        }
                        holder.apply {
                            // A genre % 10 of 1 is labelled single choice. The only other value
                            // that reaches this holder is 3, which is labelled true/false.
                            tv_type.text = if (genre % 10 == 1) "单选题" else "判断题"
                            //标题
                            if (new_title.contains("<img")) {
                                frt_single_title.gone()
                                tv_single_title.visible()
                                tv_single_title.dealHtml(new_title)
                            } else {
                                frt_single_title.visible()
                                tv_single_title.gone()
                                frt_single_title.text = title
                            }
                            //覆盖题目字号
                            settingSize(bean.txtSize)
                            //选项A & B
                            tv_single_A.dealHtml(new_option.a)
                            tv_single_B.dealHtml(new_option.b)
                            //选项C & D
                            ll_single_C.visibility = if (new_option.c.isNullOrEmpty()) View.GONE else {
                                tv_single_C.dealHtml(new_option.c)
                                View.VISIBLE
                            }
                            ll_single_D.visibility = if (new_option.d.isNullOrEmpty()) View.GONE else {
                                tv_single_D.dealHtml(new_option.d)
                                View.VISIBLE
                            }
                            // Checked state is cleared before either branch below sets it from the
                            // bean, so a reused holder does not show the marks of a previous page.
                            clearChecked()
                            //答案解析
                            ll_single_answer.visibility = if (bean.showAnalysis) {
                                signAnswer(bean.answerData)
                                //解析
                                if (analysis.contains("<img")){
                                    web_single_analysis.visible()
                                    tv_single_analysis.gone()
                                    web_single_analysis.loadHtmlData(analysis)
                                }else{
                                    web_single_analysis.gone()
                                    tv_single_analysis.visible()
                                    tv_single_analysis.dealHtml(analysis)
                                }
                                View.VISIBLE
                            } else {
                                initChoose()
                                checkAnswer(bean.answerData.user_answer)
                                View.GONE
                            }
                            //我的答案
                            val myAnswer = bean.answerData.user_answer
                            // An empty user_answer is shown as the unanswered label instead of a
                            // blank.
                            tv_single_your_answer.text = if (myAnswer.isEmpty()) "未答" else myAnswer
                            //正确答案
                            tv_single_right_answer.text = answer
                            //正确率
                            tv_single_right_percent.text = "${right_rate}%"
                            //考点
                            tv_single_exam_point.text = if (pivots.isEmpty()) "无" else bean.examData.pivots[0]
                            //来源
                            tv_single_exam_from.text = source_name
                            //记笔记
                            //如我的笔记
                            note?.forEachIndexed { index, note ->
                                if (note.user_id == UserCache.getUserId()) {
                                    // The scan keeps the last note by the current user, together
                                    // with its index. When no note matches, myNote and myNoteIndex
                                    // keep whatever they held before.
                                    bean.myNote = note.content
                                    bean.myNoteIndex = index
                                }
                            }
                            // The note button reads add or edit depending on whether bean.myNote
                            // is empty.
                            tv_single_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"
                            //全部笔记
                            val noteAdapter = NoteAdapter(context, note ?: arrayListOf())
                            // A new NoteAdapter and layout manager are attached on every bind. The
                            // list shows all notes, or none when note is null.
                            rv_single_notes.apply {
                                adapter = noteAdapter
                                layoutManager = LinearLayoutManager(this@ExamAdapter.context)
                            }
                            //选择
                            val boss = this@ExamAdapter
                            // Picking an option stores its letter, redraws the page from the bean
                            // so the new choice shows, and then reports answerData through goNext.
                            // Picking the same letter again repeats all three steps.
                            ll_single_A.setOnClickListener { view ->
                                bean.answerData.user_answer = "A"
                                boss.notifyItemChanged(position)
                                goNext?.invoke(bean.answerData)
                            }
                            ll_single_B.setOnClickListener { view ->
                                bean.answerData.user_answer = "B"
                                boss.notifyItemChanged(position)
                                goNext?.invoke(bean.answerData)
                            }
                            ll_single_C.setOnClickListener { view ->
                                bean.answerData.user_answer = "C"
                                boss.notifyItemChanged(position)
                                goNext?.invoke(bean.answerData)
                            }
                            ll_single_D.setOnClickListener { view ->
                                bean.answerData.user_answer = "D"
                                boss.notifyItemChanged(position)
                                goNext?.invoke(bean.answerData)
                            }
                            //纠错
                            tv_error_correction.setOnClick {
                                // The correction and note clicks use the position captured when
                                // this page was bound.
                                errorCorrection?.invoke(position)
                            }
                            tv_single_add_note.setOnClick {
                                // bean.myNote is read when the button is tapped, so it reflects
                                // the last bind's note scan.
                                addNote?.invoke(position, bean.myNote)
                            }
                        }
                    }
                }
            }
            //________________________________________________________多选________________________________________________________
            is MultipleHolder -> {
                // Multiple choice uses the same material and drag layout. It keeps the drag state
                // in Ref.FloatRef boxes, so the listener logic can live in handleMultipleTouch.
                bean?.let { _ ->
                    bean.examData?.apply {
                        val realMaxHeight = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                        val editHeight = ScreenUtils.getScreenHeight() - realMaxHeight
                        //材料
                        if (new_text.isNullOrEmpty()) {
                            holder.nsv_multiple_material.visibility = View.GONE
                            holder.ll_multiple_drag.visibility = View.GONE
                            // With no material, the content panel takes the full height here too,
                            // overriding any earlier dragged height on this holder.
                            holder.setContentTop(editHeight.toFloat())
                        } else {
                            holder.nsv_multiple_material.visibility = View.VISIBLE
                            holder.ll_multiple_drag.visibility = View.VISIBLE
                            holder.tv_multiple_material.dealHtml(new_text)

                            if (bean.contentHeight.isEmpty()) bean.contentHeight = editHeight * 0.65f

                            holder.setContentTop(bean.contentHeight)

                            // newHeight starts from the bean height, so a release with no in-range
                            // move commits the unchanged size. oldY is filled on ACTION_DOWN.
                            val newHeight = Ref.FloatRef()
                            newHeight.element = bean.contentHeight

                            val oldY = Ref.FloatRef()
                            val  minHeight = 0.25f * editHeight
                            val  maxHeight = 0.75f * editHeight
                            // Both Ref boxes are created per bind, so each bind's listener works
                            // on its own drag values.
                            holder.ll_multiple_drag.setOnTouchListener { view, motionEvent ->
                                handleMultipleTouch(
                                    oldY,
                                    bean,
                                    minHeight,
                                    maxHeight,
                                    holder,
                                    newHeight,
                                    view,
                                    motionEvent
                                )
                            }
                        }
                        //标题
                        if (new_title.contains("<img")){
                            holder.frt_multiple_title.gone()
                            holder.tv_multiple_title.visible()
                            holder.tv_multiple_title.dealHtml(new_title)
                        }else{
                            holder.frt_multiple_title.visible()
                            holder.tv_multiple_title.gone()
                            holder.frt_multiple_title.text = title
                        }
                        //覆盖题目字号
                        holder.settingSize(bean.txtSize)
                        //选项
                        holder.tv_multiple_A.dealHtml(new_option.a)
                        // Options A to D are bound without a check; only E and F below may be
                        // hidden.
                        holder.tv_multiple_B.dealHtml(new_option.b)
                        holder.tv_multiple_C.dealHtml(new_option.c)
                        holder.tv_multiple_D.dealHtml(new_option.d)

                        // E and F rows are hidden when their text is null or empty, so questions
                        // with four to six options share one layout.
                        holder.ll_multiple_E.visibility = if (new_option.e.isNullOrEmpty()) View.GONE else {
                            holder.tv_multiple_E.dealHtml(new_option.e)
                            View.VISIBLE
                        }

                        holder.ll_multiple_F.visibility = if (new_option.f.isNullOrEmpty()) View.GONE else {
                            holder.tv_multiple_F.dealHtml(new_option.f)
                            View.VISIBLE
                        }
                        // Check boxes are reset first; the branch below restores them from
                        // answerData for the current page.
                        holder.clearChecked()
                        //答案解析
                        holder.ll_multiple_answer.visibility = if (bean.showAnalysis) {
                            // In analysis mode checkAnswer receives the answer data. Otherwise
                            // initChoose and showCheck restore the user's choices from it.
                            holder.checkAnswer(bean.answerData)
                            //解析
                            if (analysis.contains("<img")){
                                holder.web_multiple_analysis.visible()
                                holder.tv_multiple_analysis.gone()
                                holder.web_multiple_analysis.loadHtmlData(analysis)
                            }else{
                                holder.web_multiple_analysis.gone()
                                holder.tv_multiple_analysis.visible()
                                holder.tv_multiple_analysis.dealHtml(analysis)
                            }
                            View.VISIBLE
                        } else {
                            holder.initChoose()
                            holder.showCheck(bean.answerData)
                            View.GONE
                        }
                        //我的答案
                        val myAnswer = bean.answerData.user_answer
                        // The stored user_answer is shown as is, or as the unanswered label when
                        // it is empty.
                        holder.tv_multiple_your_answer.text = if (myAnswer.isEmpty()) "未答" else myAnswer
                        //正确答案
                        holder.tv_multiple_right_answer.text = answer
                        //正确率
                        holder.tv_multiple_right_percent.text = "${right_rate}%"
                        //考点
                        holder.tv_multiple_exam_point.text = if (pivots.isEmpty()) "无" else bean.examData.pivots[0]
                        //来源
                        holder.tv_multiple_exam_from.text = source_name
                        //记笔记
                        //如我的笔记
                        note?.forEachIndexed { index, note ->
                            if (note.user_id == UserCache.getUserId()) {
                                bean.myNote = note.content
                                bean.myNoteIndex = index
                            }
                        }
                        holder.tv_multiple_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"
                        //全部笔记
                        val noteAdapter = NoteAdapter(context, note ?: arrayListOf())
                        holder.rv_multiple_notes.apply {
                            adapter = noteAdapter
                            layoutManager = LinearLayoutManager(this@ExamAdapter.context)
                        }
                        //选择
                        val boss = this@ExamAdapter
                        // Each option tap flips its check box, passes answerData to signAnswer and
                        // redraws the page. No goNext call is made, so several options can be
                        // picked before moving on.
                        holder.ll_multiple_A.setOnClickListener {
                            boss.toggleOptionA(holder, bean, boss, position, it)
                        }
                        holder.ll_multiple_B.setOnClickListener {
                            boss.toggleOptionB(holder, bean, boss, position, it)
                        }
                        holder.ll_multiple_C.setOnClickListener {
                            boss.toggleOptionC(holder, bean, boss, position, it)
                        }
                        holder.ll_multiple_D.setOnClickListener { view ->
                            boss.toggleOptionD(holder, bean, boss, position, view)
                        }
                        holder.ll_multiple_E.setOnClickListener { view ->
                            boss.toggleOptionE(holder, bean, boss, position, view)
                        }
                        holder.ll_multiple_F.setOnClickListener { view ->
                            boss.toggleOptionF(holder, bean, boss, position, view)
                        }
                        //纠错
                        holder.tv_error_correction.setOnClick {
                            errorCorrection?.invoke(position)
                        }
                        holder.tv_multiple_add_note.setOnClick{
                            addNote?.invoke(position, bean.myNote)
                        }
                    }
                }
            }
            //________________________________________________________简答题________________________________________________________
            is ShortAnswerHolder -> {
                // The fallback layout takes every genre whose last digit is not 1, 2, 3 or 6. It
                // offers two choice rows, A and B.
                bean?.let {
                    bean.examData?.apply {
                        val realMaxHeight = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                        val editHeight = ScreenUtils.getScreenHeight() - realMaxHeight
                        //材料
                        if (new_text.isNullOrEmpty()) {
                            holder.nsv_short_material.visibility = View.GONE
                            holder.ll_short_drag.visibility = View.GONE
                            holder.setContentTop(editHeight.toFloat())
                        } else {
                            holder.nsv_short_material.visibility = View.VISIBLE
                            holder.ll_short_drag.visibility = View.VISIBLE
                            holder.tv_short_material.dealHtml(new_text)

                            if (bean.contentHeight.isEmpty()) bean.contentHeight = editHeight * 0.65f

                            holder.setContentTop(bean.contentHeight)

                            var newHeight: Float
                            newHeight = bean.contentHeight
                            val hh = editHeight.toFloat()
                            var y0 = 0f
                            val minHeight = 0.25f * hh
                            val maxHeight = 0.75f * hh
                            // Drag handling matches the single-choice page, with the same 25% to
                            // 75% range and the same commit on release or cancel.
                            holder.ll_short_drag.setOnTouchListener { v, event ->
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        y0 = event.rawY
                                        LiveEventBus.get<Boolean>("material_drag_state")
                                            .post(true)
                                    }
                                    MotionEvent.ACTION_MOVE -> {
                                        val ddy = event.rawY - y0
                                        val tempHeight = bean.contentHeight - ddy
                                        if (tempHeight in minHeight..maxHeight) {
                                            holder.setContentTop(tempHeight)
                                            newHeight = tempHeight
                                        }
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        bean.contentHeight = newHeight
                                        LiveEventBus.get<Boolean>("material_drag_state")
                                            .post(false)
                                    }
                                    MotionEvent.ACTION_POINTER_DOWN -> {}
                                    MotionEvent.ACTION_POINTER_UP -> {}
                                    MotionEvent.ACTION_CANCEL -> {
                                        bean.contentHeight = newHeight
                                        LiveEventBus.get<Boolean>("material_drag_state")
                                            .post(false)
                                    }
                                }
                                true
                            }
                        }
                        holder.apply {
                            // The label comes from getQuestionType given the full genre value, not
                            // only its last digit.
                            tv_short_exam_type.text = getQuestionType(genre)
                            //标题
                            if (new_title.contains("<img")) {
                                frt_short_title.gone()
                                tv_short_title.visible()
                                tv_short_title.dealHtml(new_title)
                            } else {
                                frt_short_title.visible()
                                tv_short_title.gone()
                                frt_short_title.text = title
                            }
                            //覆盖题目字号
                            settingSize(bean.txtSize)
                            //选项A & B
                            clearChecked()
                            //答案解析
                            ll_short_for_answer.visibility = if (bean.showAnalysis) {
                                // With analysis shown, signAnswer gets the whole answerData.
                                // Without it, initChoose and checkAnswer get only user_answer.
                                signAnswer(bean.answerData)
                                //解析
                                if (analysis.contains("<img")){
                                    web_short_analysis.visible()
                                    tv_short_analysis.gone()
                                    web_short_analysis.loadHtmlData(analysis)
                                }else{
                                    web_short_analysis.gone()
                                    tv_short_analysis.visible()
                                    tv_short_analysis.dealHtml(analysis)
                                }
                                View.VISIBLE
                            } else {
                                initChoose()
                                checkAnswer(bean.answerData.user_answer)
                                View.GONE
                            }
                            //考点
                            tv_short_exam_point.text = if (pivots.isEmpty()) "无" else bean.examData.pivots[0]
                            //来源
                            tv_short_exam_from.text = source_name
                            //记笔记
                            //如我的笔记
                            note?.forEachIndexed { index, note ->
                                if (note.user_id == UserCache.getUserId()) {
                                    bean.myNote = note.content
                                    bean.myNoteIndex = index
                                }
                            }
                            tv_short_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"
                            //全部笔记
                            val noteAdapter = NoteAdapter(context, note ?: arrayListOf())
                            rv_short_notes.apply {
                                adapter = noteAdapter
                                layoutManager = LinearLayoutManager(this@ExamAdapter.context)
                            }
                            //选择
                            val boss = this@ExamAdapter
                            // Row A records "A" and row B records "B" through selectTrue and
                            // selectFalse. Each of these redraws the page and calls goNext.
                            ll_short_A.setOnClickListener { view ->
                                boss.selectTrue(bean, boss, position, view)
                            }
                            ll_short_B.setOnClickListener { view ->
                                boss.selectFalse(bean, boss, position, view)
                            }
                            //纠错
                            tv_error_correction.setOnClick {
                                errorCorrection?.invoke(position)
                            }
                            tv_short_add_note.setOnClick {
                                addNote?.invoke(position, bean.myNote)
                            }
                        }
                    }
                }
            }
            //________________________________________________________填空题________________________________________________________
            is GapFillingHolder -> {
                // Gap filling has no option rows. The answer is typed into one input per blank in
                // the title, and nothing on this page calls goNext.
                bean?.let {
                    bean.examData?.apply {
                        val realMaxHeight = SizeUtils.dp2px(124f) + BarUtils.getStatusBarHeight()
                        val editHeight = ScreenUtils.getScreenHeight() - realMaxHeight
                        //材料
                        if (new_text.isNullOrEmpty()) {
                            holder.nsv_filling_material.visibility = View.GONE
                            holder.ll_filling_drag.visibility = View.GONE
                            // Without material, the content panel gets the full editHeight, as on
                            // the other pages.
                            holder.setContentTop(editHeight.toFloat())
                        } else {
                            holder.nsv_filling_material.visibility = View.VISIBLE
                            holder.ll_filling_drag.visibility = View.VISIBLE
                            holder.tv_filling_material.dealHtml(new_text)

                            if (bean.contentHeight.isEmpty()) bean.contentHeight = editHeight * 0.65f

                            holder.setContentTop(bean.contentHeight)

                            val newHeight = Ref.FloatRef()
                            newHeight.element = bean.contentHeight
                            val oldY = Ref.FloatRef()
                            val minHeight = 0.25f * editHeight
                            val maxHeight = 0.75f * editHeight
                            // The drag listener delegates to handleGapFillingTouch with per-bind
                            // Ref state, as on the multiple-choice page.
                            holder.ll_filling_drag.setOnTouchListener { view, event ->
                                handleGapFillingTouch(oldY, bean, minHeight, maxHeight, holder, newHeight, view, event)
                            }
                        }
                        holder.apply {
                            //标题
                            if (new_title.contains("<img")){
                                frt_filling_title.gone()
                                tv_filling_title.visible()
                                tv_filling_title.dealHtml(new_title)
                            }else{
                                frt_filling_title.visible()
                                tv_filling_title.gone()
                                frt_filling_title.text = title
                            }
                            // Blanks are counted from title, not new_title. split returns one more
                            // piece than there are separators and keeps empty ends. Example:
                            // "a_____b_____" yields "a", "b" and "", size 3, so two inputs. A run
                            // of ten underscores counts as two blanks.
                            val lineNumber = bean.examData.title.split("_____").size - 1
                            // inputs starts with one empty string per blank. It is shared with the
                            // input adapter's callback, which updates it in place.
                            val inputs = ArrayList<String>(lineNumber)
                            for (i in 0 until lineNumber){
                                inputs.add("")
                            }
                            // Saved answers are copied back by index, so fillAnswers must hold at
                            // most lineNumber entries for inputs[index] to stay in range.
                            if (bean.fillAnswers.isNotEmpty()){
                                bean.fillAnswers.forEachIndexed { index, s ->
                                    inputs[index] = s
                                }
                            }
                            // Inside this callback, position is the blank's index, not the page
                            // position. The answer declared inside is a local string, which hides
                            // examData.answer within the callback.
                            val fillingReasonAdapter = GapFillingInputAdapter(inputs){ text, position ->
                                inputs[position] = text
                                // fillAnswers is rebuilt as a whole from inputs on each edit, so
                                // after the first edit it holds exactly one entry per blank.
                                bean.fillAnswers.clear()
                                bean.fillAnswers.addAll(inputs)
                                // The blanks are joined with commas, keeping empty ones: "3", ""
                                // and "7" become "3,,7", so the result keeps one field per blank.
                                var answer = ""
                                bean.fillAnswers.forEachIndexed{ index, s ->
                                    answer += if (index == 0) s else "," + s
                                }
                                bean.answerData.user_answer = answer
                                //是否全部未作答
                                val isContinue = bean.fillAnswers.all { it.isEmpty() }
                                // is_right becomes 3 when every blank is empty, 1 when the joined
                                // string equals answerData.answer exactly, and 2 otherwise. No
                                // notifyItemChanged is made, so typing does not rebind the inputs.
                                if (isContinue) {
                                    bean.answerData.is_right = 3
                                } else {
                                    bean.answerData.is_right = if (bean.answerData.user_answer == bean.answerData.answer) 1 else 2
                                }
                            }
                            // The inputs are editable only while the analysis is hidden.
                            fillingReasonAdapter.setEditable(!bean.showAnalysis)
                            rv_filling_answer.apply {
                                adapter = fillingReasonAdapter
                                layoutManager = LinearLayoutManager(this@ExamAdapter.context)
                            }
                            //答案解析
                            ll_filling_for_answer.visibility = if (bean.showAnalysis) {
                                // Showing analysis on this page only switches the explanation
                                // between web view and text view. No answer-marking method is
                                // called here.
                                if (analysis.contains("<img")){
                                    web_filling_analysis.visible()
                                    tv_filling_analysis.gone()
                                    web_filling_analysis.loadHtmlData(analysis)
                                }else{
                                    web_filling_analysis.gone()
                                    tv_filling_analysis.visible()
                                    tv_filling_analysis.dealHtml(analysis)
                                }
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                            //覆盖题目字号
                            settingSize(bean.txtSize)
                            //正确答案
                            tv_filling_right_answer.text = answer
                            //考点
                            tv_filling_exam_point.text = if (pivots.isEmpty()) "无" else bean.examData.pivots[0]
                            //来源
                            tv_filling_exam_from.text = source_name
                            //记笔记
                            //如我的笔记
                            note?.forEachIndexed { index, note ->
                                if (note.user_id == UserCache.getUserId()) {
                                    bean.myNote = note.content
                                    bean.myNoteIndex = index
                                }
                            }
                            tv_filling_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"
                            //全部笔记
                            val noteAdapter = NoteAdapter(context, note ?: arrayListOf())
                            rv_filling_notes.apply {
                                adapter = noteAdapter
                                layoutManager = LinearLayoutManager(this@ExamAdapter.context)
                            }
                            // Only correction and note clicks are wired here; typed answers reach
                            // the bean through the input adapter callback above.
                            tv_error_correction.setOnClick { errorCorrection?.invoke(position) }
                            tv_filling_add_note.setOnClick { addNote?.invoke(position, bean.myNote) }
                        }
                    }
                }

            }
        }
    }

    /**
     * Called by option row A. The holder is cast to MultipleHolder, the only holder whose bind
     * installs these listeners, and boss is this adapter.
     */
    private fun toggleOptionA(
        holder: RecyclerView.ViewHolder,
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        (holder as MultipleHolder).apply {
            // The box is flipped before signAnswer runs, so that call sees the new state.
            // notifyItemChanged then rebinds the page, which clears the boxes and restores them
            // from answerData.
            cb_multiple_A.isChecked = !cb_multiple_A.isChecked
            signAnswer(bean.answerData)
            boss.notifyItemChanged(position)
        }
    }

    /**
     * Same steps as toggleOptionA, for check box B.
     */
    private fun toggleOptionB(
        holder: RecyclerView.ViewHolder,
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        (holder as MultipleHolder).apply {
            cb_multiple_B.isChecked = !cb_multiple_B.isChecked
            signAnswer(bean.answerData)
            boss.notifyItemChanged(position)
        }
    }

    /**
     * Same steps as toggleOptionA, for check box C.
     */
    private fun toggleOptionC(
        holder: RecyclerView.ViewHolder,
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        (holder as MultipleHolder).apply {
            cb_multiple_C.isChecked = !cb_multiple_C.isChecked
            signAnswer(bean.answerData)
            boss.notifyItemChanged(position)
        }
    }

    /**
     * Same steps as toggleOptionA, for check box D.
     */
    private fun toggleOptionD(
        holder: RecyclerView.ViewHolder,
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        (holder as MultipleHolder).apply {
            cb_multiple_D.isChecked = !cb_multiple_D.isChecked
            signAnswer(bean.answerData)
            boss.notifyItemChanged(position)
        }
    }

    /**
     * Same steps as toggleOptionA, for check box E, which is reachable only when option E has
     * text.
     */
    private fun toggleOptionE(
        holder: RecyclerView.ViewHolder,
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        (holder as MultipleHolder).apply {
            cb_multiple_E.isChecked = !cb_multiple_E.isChecked
            signAnswer(bean.answerData)
            boss.notifyItemChanged(position)
        }
    }

    /**
     * Same steps as toggleOptionA, for check box F, which is reachable only when option F has
     * text.
     */
    private fun toggleOptionF(
        holder: RecyclerView.ViewHolder,
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        (holder as MultipleHolder).apply {
            cb_multiple_F.isChecked = !cb_multiple_F.isChecked
            signAnswer(bean.answerData)
            boss.notifyItemChanged(position)
        }
    }

    /**
     * Used by row A of the fallback layout. It stores "A", redraws the page and then reports
     * through goNext, the same order as the single-choice rows.
     */
    private fun selectTrue(
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        bean.answerData.user_answer = "A"
        boss.notifyItemChanged(position)
        goNext?.invoke(bean.answerData)
    }
    /**
     * Row B counterpart of selectTrue, storing "B".
     */
    private fun selectFalse(
        bean: ExamBean,
        boss: ExamAdapter,
        position: Int,
        it: View
    ) {
        bean.answerData.user_answer = "B"
        boss.notifyItemChanged(position)
        goNext?.invoke(bean.answerData)
    }

    /**
     * Drag handler for the multiple-choice divider. oldY and newHeight are Ref.FloatRef boxes
     * created per bind, so their values persist between the events of one gesture, as the captured
     * vars do in the inline listeners.
     */
    private fun handleMultipleTouch(
        oldY: Ref.FloatRef,
        bean: ExamBean,
        minHeight: Float,
        maxHeight: Float,
        holder: RecyclerView.ViewHolder,
        newHeight: Ref.FloatRef,
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        when(motionEvent.action){
            MotionEvent.ACTION_DOWN -> {
                oldY.element = motionEvent.rawY
                LiveEventBus.get<Boolean>("material_drag_state").post(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // The offset is measured from the gesture start against the committed bean height,
                // so upward moves (negative dy) enlarge the panel.
                val dy = motionEvent.rawY - oldY.element
                val tempHeight = bean.contentHeight - dy
                // Heights outside the range are ignored. The cast holds because only
                // MultipleHolder binds install this handler.
                if (tempHeight in minHeight..maxHeight){
                    (holder as MultipleHolder).setContentTop(tempHeight)
                    newHeight.element = tempHeight
                }
            }
            MotionEvent.ACTION_UP -> {
                // Release and cancel both commit the last applied height and post false, closing
                // the drag opened on ACTION_DOWN.
                bean.contentHeight = newHeight.element
                LiveEventBus.get<Boolean>("material_drag_state").post(false)
            }
            MotionEvent.ACTION_POINTER_DOWN->{}
            MotionEvent.ACTION_POINTER_UP->{}
            MotionEvent.ACTION_CANCEL->{
                bean.contentHeight = newHeight.element
                LiveEventBus.get<Boolean>("material_drag_state").post(false)
            }
        }
        // Consuming every event keeps the gesture routed to this view after ACTION_DOWN.
        return true
    }
    /**
     * Gap-filling counterpart of handleMultipleTouch; only the cast of the holder to
     * GapFillingHolder differs.
     */
    private fun handleGapFillingTouch(
        oldY: Ref.FloatRef,
        bean: ExamBean,
        minHeight: Float,
        maxHeight: Float,
        holder: RecyclerView.ViewHolder,
        newHeight: Ref.FloatRef,
        view: View,
        event: MotionEvent
    ):Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN -> {
                oldY.element = event.rawY
                LiveEventBus.get<Boolean>("material_drag_state").post(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - oldY.element
                val tempHeight = bean.contentHeight - dy
                if (tempHeight in minHeight..maxHeight){
                    (holder as GapFillingHolder).setContentTop(tempHeight)
                    // newHeight records the last in-range height, so release or cancel can store
                    // it in the bean.
                    newHeight.element = tempHeight
                }
            }
            MotionEvent.ACTION_UP -> {
                bean.contentHeight = newHeight.element
                LiveEventBus.get<Boolean>("material_drag_state").post(false)
            }
            MotionEvent.ACTION_POINTER_DOWN->{}
            MotionEvent.ACTION_POINTER_UP->{}
            MotionEvent.ACTION_CANCEL->{
                bean.contentHeight = newHeight.element
                LiveEventBus.get<Boolean>("material_drag_state").post(false)
            }
        }
        // Returning true for all actions, including the ignored pointer events, keeps this view
        // the target of the gesture.
        return true
    }
}
