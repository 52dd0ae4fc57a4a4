/*
 * Binds a list of QuestionBean items into a banner carousel, one page per question, and picks one
 * of four holder layouts from the last digit of examData.genre. getItemViewType picks a view-type
 * id, onCreateHolder inflates the matching holder, and onBindView fills it. Each page gets an
 * optional draggable material pane, the title as HTML or plain text, options that may be images,
 * the analysis, answer details and the note list. Binding writes back into each QuestionBean
 * (option_name, contentHeight, myNote, myNoteIndex, fillAnswers), so the bean keeps its state
 * across rebinds and drags. Hosts register the note and error-correction callbacks through
 * setAddNote and setErrorCorrection, and the click handlers read them at click time.
 */
package solleto.com.shenzhi.solleto.content.person.mynote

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
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.adapter.BannerAdapter
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlin.jvm.internal.Ref
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.ImgAdapter
import solleto.com.shenzhi.solleto.content.exam.adapter.NoteAdapter
import solleto.com.shenzhi.solleto.content.newexam.GapFillingHolder
import solleto.com.shenzhi.solleto.content.newexam.GapFillingInputAdapter
import solleto.com.shenzhi.solleto.content.newexam.MultipleHolder
import solleto.com.shenzhi.solleto.content.newexam.ShortAnswerHolder
import solleto.com.shenzhi.solleto.content.newexam.SingleHolder
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.getQuestionType
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.load2
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * The same list is handed to BannerAdapter and read directly by getItemViewType, which indexes it
 * with the position it receives. onBindView and onCreateHolder are the BannerAdapter hooks that
 * this class fills in.
 */
class QuesAdapter(val context: Context, val list: List<QuestionBean>) :
    BannerAdapter<QuestionBean, RecyclerView.ViewHolder>(list) {

    /**
     * View-type ids shared by getItemViewType and onCreateHolder. They are only compared with each
     * other, so any four distinct values would work.
     */
    private val singleChoiceType = 22
    private val multipleChoiceType = 33
    private val gapFillingType = 44
    private val shortAnswerType = 55

    override fun getItemViewType(position: Int): Int {
        // Only the last decimal digit of genre decides the layout. For example, genre 13 gives 3
        // and the single-choice holder, 42 gives 2 and the multiple-choice holder, and 26 gives
        // gap filling. Any other last digit, such as 4, 5 or 0, falls to the short-answer holder.
        return when (list[position].examData.genre % 10) {
            1, 3 -> {
                singleChoiceType
            }
            2 -> {
                multipleChoiceType
            }
            6 -> {
                gapFillingType
            }
            else -> shortAnswerType
        }
    }

    /**
     * Host callbacks stored by setAddNote and setErrorCorrection. They stay null until set, and
     * the click handlers call them with safe calls, so the note and error-correction buttons do
     * nothing before a host registers them.
     */
    private var addNote: ((Int, String) -> Unit)? = null
    private var errorCorrection: ((Int) -> Unit)? = null

    /**
     * Called for each page with a holder from onCreateHolder. When data is null the option copy is
     * skipped and every branch binds nothing. The branch is chosen by the holder's runtime class,
     * so the holder must be the one onCreateHolder made for this item's view type.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindView(
        holder: RecyclerView.ViewHolder?,
        data: QuestionBean?,
        position: Int,
        size: Int
    ) {

        data?.let {

            // When option_name.a is empty, option_name is rebuilt from option. The code serializes
            // option to JSON with Gson and reads it back as ExamingRsp.Option, so fields whose
            // JSON names match are copied across. The result is stored on the bean, so once a is
            // filled later binds skip this step. If the copy still leaves a empty, the round trip
            // runs again on every bind.
            if (it.examData.option_name.a.isEmpty()) {
                it.examData.option_name = Gson().fromJson(
                    Gson().toJson(it.examData.option),
                    ExamingRsp.Option::class.java
                )
            }

        }

        // Single-choice branch. The three branches below repeat the same sequence (material pane,
        // title, options, analysis, answer details, notes) with their own views.
        if (holder is SingleHolder) {
            data?.let { bean ->

                bean.examData?.let {
                    // height is derived only from ScreenUtils.getScreenHeight(),
                    // BarUtils.getStatusBarHeight() and SizeUtils.dp2px(124f). It is the 100%
                    // reference for both the default size and the drag limits.
                    val height =
                        1.0f * (ScreenUtils.getScreenHeight() - (BarUtils.getStatusBarHeight() + SizeUtils.dp2px(124f)))

                    // With no material text, the pane and its drag handle are both hidden and the
                    // full reference height goes to setContentTop.
                    if (it.new_text.isNullOrEmpty()) {
                        with(holder) {
                            materialScroll.visibility = View.GONE
                            dragLayout.visibility = View.GONE
                            setContentTop(height)
                        }
                    } else {
                        with(holder) {
                            materialScroll.visibility = View.VISIBLE
                            dragLayout.visibility = View.VISIBLE
                            tv_single_material.dealHtml(it.new_text)

                            // The 65% default is written to the bean, so a rebind of the same page
                            // restores the last dragged size instead of resetting it. Example: a
                            // 2000 px screen, an 80 px status bar and 124 dp at density 3 (372 px)
                            // give a height of 1548. That makes the default 1006.2 and the drag
                            // limits 387 to 1161.
                            if (isEmpty(bean.contentHeight)) {
                                bean.contentHeight = height * 0.65f
                            }
                            setContentTop(bean.contentHeight)


                            // old and new are mutable float holders captured by the touch
                            // listener. old keeps the raw Y of the touch-down, and new keeps the
                            // last in-range height reached while moving.
                            val old = Ref.FloatRef()

                            // totalHeight is the same value as height; the 25% and 75% drag bounds
                            // are taken from it.
                            val totalHeight = height * 1.0f

                            val new = Ref.FloatRef()
                            // Seeding new with the current height means a tap with no accepted
                            // move commits the unchanged height when the finger lifts.
                            new.element = bean.contentHeight

                            // 拖动调整材料区域高度
                            dragLayout.setOnTouchListener { v, event ->
                                when (event.action) {
                                    // Posting true on the material_drag_state bus tells its
                                    // subscribers a drag has started. UP and CANCEL post false, so
                                    // a gesture that ends either way is bracketed by one true and
                                    // one false.
                                    MotionEvent.ACTION_DOWN -> {
                                        old.element = event.rawY
                                        LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        // The height is committed to the bean only when the finger
                                        // lifts. Until then bean.contentHeight keeps the value it
                                        // had at touch-down, which the MOVE branch relies on.
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                    MotionEvent.ACTION_MOVE -> {
                                        // Neither old nor bean.contentHeight changes during the
                                        // move, so dy is the total travel since touch-down and
                                        // temp is the start height minus that travel. Dragging up
                                        // makes dy negative and the pane taller. Example with the
                                        // numbers above: starting from 1006.2, moving up 100 px
                                        // gives 1106.2, which is accepted. Moving up 200 px gives
                                        // 1206.2, which is above 1161, so that move is ignored.
                                        val dy = event.rawY - old.element

                                        val temp = bean.contentHeight - dy

                                        // Out-of-range moves are dropped, not clamped. A fast drag
                                        // past a bound therefore stops at the last accepted value,
                                        // not exactly at 25% or 75%.
                                        if (temp in (0.25f * totalHeight)..(0.75f * totalHeight)) {
                                            setContentTop(temp)
                                            new.element = temp
                                        }
                                    }
                                    MotionEvent.ACTION_CANCEL -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                }
                                // Returning true consumes every event, including ACTION_DOWN, so
                                // the following MOVE, UP and CANCEL events keep coming to this
                                // listener.
                                true
                            }
                        }

                    }

                    with(holder) {

                        // Only genre values ending in 1 or 3 reach this holder. An ending of 1
                        // takes the first label; 3 takes the second.
                        typeText.text = if (it.genre % 10 == 1) "单选题" else "判断题"

                        // 显示图片
                        if (it.new_title.contains("<img")) {
                            // The HTML path renders new_title, while the plain path below shows
                            // title, so the two paths read different fields of the same question.
                            frt_single_title.gone()
                            tv_single_title.visible()

                            tv_single_title.dealHtml(it.new_title)
                        } else {
                            // 默认隐藏
                            frt_single_title.visible()
                            tv_single_title.gone()

                            frt_single_title.setText(it.title)
                        }
                        // 设置字体大小
                        settingSize(bean.txtSize)

                        // 显示题目图片
                        if (it.title_images.isNullOrEmpty()) {
                            titleImgs.visibility = View.GONE
                        } else {
                            titleImgs.visibility = View.VISIBLE
                            // A new ImgAdapter and layout manager are attached on every bind. The
                            // !! is covered by the isNullOrEmpty check just above.
                            titleImgs.adapter = ImgAdapter(it.title_images!!)
                            titleImgs.layoutManager = LinearLayoutManager(context)
                        }

                        // 设置选项
                        if (it.option_name.a.startsWith("_IMG_")) {
                            // An option that starts with _IMG_ is shown as an image. substring(5)
                            // drops exactly that five-character prefix and passes the rest to
                            // load2; any other value is shown as text. Options A and B are always
                            // shown in this holder.
                            optionAText.visibility = View.GONE
                            iv_single_A.visibility = View.VISIBLE
                            iv_single_A.load2(
                                it.option_name.a.substring(5, it.option_name.a.length)
                            )

                        } else {
                            optionAText.visibility = View.VISIBLE
                            iv_single_A.visibility = View.GONE

                            optionAText.text = it.option_name.a
                        }

                        if (it.option_name.b.startsWith("_IMG_")) {
                            optionBText.visibility = View.GONE
                            iv_single_B.visibility = View.VISIBLE

                            iv_single_B.load2(
                                it.option_name.b.substring(5, it.option_name.b.length)
                            )

                        } else {
                            optionBText.visibility = View.VISIBLE
                            iv_single_B.visibility = View.GONE

                            optionBText.text = it.option_name.b
                        }

                        // 选项 C、D 可能没有
                        optionCLayout.visibility = if (it.option_name.c.isNullOrEmpty()) {
                            // The if expression sets C's and D's text or image only when the value
                            // is non-empty and then yields View.VISIBLE. When the value is null or
                            // empty, the whole row is hidden and its inner views are left as they
                            // were.
                            View.GONE
                        } else {
                            if (it.option_name.c.startsWith("_IMG_")) {
                                optionCText.visibility = View.GONE
                                iv_single_C.visibility = View.VISIBLE

                                iv_single_C.load2(
                                    it.option_name.c.substring(5, it.option_name.c.length)
                                )

                            } else {
                                optionCText.visibility = View.VISIBLE
                                iv_single_C.visibility = View.GONE

                                optionCText.text = it.option_name.c
                            }
                            View.VISIBLE
                        }
                        optionDLayout.visibility = if (it.option_name.d.isNullOrEmpty()) {
                            View.GONE
                        } else {
                            if (it.option_name.d.startsWith("_IMG_")) {
                                optionDText.visibility = View.GONE
                                iv_single_D.visibility = View.VISIBLE

                                iv_single_D.load2(
                                    it.option_name.d.substring(5, it.option_name.d.length)
                                )

                            } else {
                                optionDText.visibility = View.VISIBLE
                                iv_single_D.visibility = View.GONE

                                optionDText.text = it.option_name.d
                            }
                            View.VISIBLE
                        }

                        // Called after the options are filled. The lines below show the answer
                        // block with yourAnswerText cleared, so a rebind never shows a chosen
                        // answer.
                        setOnlyChoice()

                        // 解析
                        if (it.analysis.contains("<img")) {
                            // The analysis uses the same split as the title. HTML containing an
                            // img tag goes to the WebView through loadHtmlData; anything else goes
                            // to the TextView through dealHtml.
                            web_single_analysis.visible()
                            tv_single_analysis.gone()

                            loadHtmlData(web_single_analysis, it.analysis)
                        } else {
                            web_single_analysis.gone()
                            tv_single_analysis.visible()

                            tv_single_analysis.dealHtml(it.analysis)
                        }

                        // In this branch the answer block is always visible. In the gap-filling
                        // branch it depends on showAnalysis.
                        answerLayout.visibility = View.VISIBLE

                        yourAnswerText.text = ""
                        rightAnswerText.text = it.answer

                        // right_rate is joined as text, so a value of 45 shows as 45%.
                        rightPercentText.text = it.right_rate + "%"

                        // Only the first pivot entry is shown; an empty list shows the fixed
                        // placeholder text.
                        examPointText.text = if (it.pivot.isEmpty()) {
                            "无"
                        } else {
                            it.pivot[0]
                        }

                        examFromText.text = it.source_name

                        // Scans every note and records the current user's note and its index on
                        // the bean; if several match, the last one wins. The fields are written
                        // only on a match, so a value stored by an earlier bind stays when nothing
                        // matches.
                        it.note?.forEachIndexed { index, note ->
                            note.run {
                                if (user_id == UserCache.getUserId()) {
                                    bean.myNote = content
                                    bean.myNoteIndex = index
                                }
                            }
                        }

                        // The label depends on bean.myNote, which the loop above may have just
                        // set. The same myNote is what addNote receives on click.
                        tv_single_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"

                        // A null note list becomes an empty one, so NoteAdapter always gets a
                        // list.
                        val notesList = it.note ?: arrayListOf()

                        notesRecycler.adapter = NoteAdapter(context, notesList)
                        notesRecycler.layoutManager = LinearLayoutManager(context)

                        // 纠错按钮
                        tv_error_correction.setOnClick {
                            // position is the banner position passed to this bind, captured in the
                            // click handler. errorCorrection is read only at click time, so a
                            // callback set after binding is still used.
                            errorCorrection?.invoke(position)
                        }

                        // 笔记按钮
                        tv_single_add_note.setOnClick {
                            // Passes the stored myNote, which is empty when the user has no note,
                            // so the host can tell adding a note from editing one.
                            addNote?.invoke(position, bean.myNote)
                        }
                    }
                }
            }
        } else if (holder is MultipleHolder) {
            // Multiple-choice branch. Its material pane and drag handling match the single-choice
            // branch, and its height sums the same three terms in a different order.
            data?.let { bean ->

                bean.examData?.let {
                    val height =
                        1.0f * (ScreenUtils.getScreenHeight() - SizeUtils.dp2px(124f) - BarUtils.getStatusBarHeight())

                    if (it.new_text.isNullOrEmpty()) {
                        with(holder) {
                            materialScroll.visibility = View.GONE
                            dragLayout.visibility = View.GONE
                            setContentTop(height)
                        }
                    } else {
                        with(holder) {
                            materialScroll.visibility = View.VISIBLE
                            dragLayout.visibility = View.VISIBLE
                            tv_multiple_material.dealHtml(it.new_text)

                            if (isEmpty(bean.contentHeight)) {
                                bean.contentHeight = height * 0.65f
                            }

                            setContentTop(bean.contentHeight)


                            val old = Ref.FloatRef()

                            val totalHeight = height * 1.0f

                            val new = Ref.FloatRef()
                            new.element = bean.contentHeight

                            // 拖动调整材料区域高度
                            dragLayout.setOnTouchListener { v, event ->
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        old.element = event.rawY
                                        LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                    MotionEvent.ACTION_MOVE -> {

                                        val dy = event.rawY - old.element

                                        val temp = bean.contentHeight - dy

                                        // Same rule as the single-choice branch: temp is the start
                                        // height minus the travel since touch-down, and it is
                                        // applied only between 25% and 75% of totalHeight.
                                        if (temp in (0.25f * totalHeight)..(0.75f * totalHeight)) {
                                            setContentTop(temp)
                                            new.element = temp
                                        }
                                    }
                                    MotionEvent.ACTION_CANCEL -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                }
                                true
                            }
                        }

                    }


                    with(holder) {
                        // 显示图片
                        if (it.new_title.contains("<img")) {
                            frt_multiple_title.gone()
                            tv_multiple_title.visible()

                            tv_multiple_title.dealHtml(it.new_title)
                        } else {
                            frt_multiple_title.visible()
                            tv_multiple_title.gone()

                            frt_multiple_title.setText(it.title)
                        }
                        // 设置字体大小
                        settingSize(bean.txtSize)

                        // 显示题目图片
                        if (it.title_images.isNullOrEmpty()) {
                            titleImages.visibility = View.GONE
                        } else {
                            titleImages.visibility = View.VISIBLE
                            titleImages.adapter = ImgAdapter(it.title_images!!)
                            titleImages.layoutManager = LinearLayoutManager(context)
                        }

                        // 设置选项
                        if (it.option_name.a.startsWith("_IMG_")) {
                            optionAText.visibility = View.GONE
                            iv_multiple_A.visibility = View.VISIBLE

                            iv_multiple_A.load2(
                                it.option_name.a.substring(5, it.option_name.a.length)
                            )

                        } else {
                            optionAText.visibility = View.VISIBLE
                            iv_multiple_A.visibility = View.GONE

                            optionAText.text = it.option_name.a
                        }

                        if (it.option_name.b.startsWith("_IMG_")) {
                            optionBText.visibility = View.GONE
                            iv_multiple_B.visibility = View.VISIBLE

                            iv_multiple_B.load2(
                                it.option_name.b.substring(5, it.option_name.b.length)
                            )

                        } else {
                            optionBText.visibility = View.VISIBLE
                            iv_multiple_B.visibility = View.GONE

                            optionBText.text = it.option_name.b
                        }

                        if (it.option_name.c.startsWith("_IMG_")) {
                            optionCText.visibility = View.GONE
                            iv_multiple_C.visibility = View.VISIBLE

                            iv_multiple_C.load2(
                                it.option_name.c.substring(5, it.option_name.c.length)
                            )

                        } else {
                            optionCText.visibility = View.VISIBLE
                            iv_multiple_C.visibility = View.GONE

                            optionCText.text = it.option_name.c
                        }

                        if (it.option_name.d.startsWith("_IMG_")) {
                            optionDText.visibility = View.GONE
                            iv_multiple_D.visibility = View.VISIBLE

                            iv_multiple_D.load2(
                                it.option_name.d.substring(5, it.option_name.d.length)
                            )

                        } else {
                            optionDText.visibility = View.VISIBLE
                            iv_multiple_D.visibility = View.GONE

                            optionDText.text = it.option_name.d
                        }

                        // 选项 E、F 可能没有
                        optionELayout.visibility = if (it.option_name.e.isNullOrEmpty()) {
                            View.GONE
                        } else {
                            if (it.option_name.e.startsWith("_IMG_")) {
                                optionEText.visibility = View.GONE
                                iv_multiple_E.visibility = View.VISIBLE

                                iv_multiple_E.load2(
                                    it.option_name.e.substring(5, it.option_name.e.length)
                                )

                            } else {
                                optionEText.visibility = View.VISIBLE
                                iv_multiple_E.visibility = View.GONE

                                optionEText.text = it.option_name.e
                            }
                            View.VISIBLE
                        }

                        optionFLayout.visibility = if (it.option_name.f.isNullOrEmpty()) {
                            View.GONE
                        } else {

                            if (it.option_name.f.startsWith("_IMG_")) {
                                optionFText.visibility = View.GONE
                                iv_multiple_F.visibility = View.VISIBLE

                                iv_multiple_F.load2(
                                    it.option_name.f.substring(5, it.option_name.f.length)
                                )

                            } else {
                                optionFText.visibility = View.VISIBLE
                                iv_multiple_F.visibility = View.GONE

                                optionFText.text = it.option_name.f
                            }

                            View.VISIBLE
                        }

                        // Called on every bind, after all option views are filled and before the
                        // analysis and answer details.
                        clearChecked()

                        // 解析
                        if (it.analysis.contains("<img")) {
                            web_multiple_analysis.visible()
                            tv_multiple_analysis.gone()

                            loadHtmlData(web_multiple_analysis, it.analysis)
                        } else {
                            web_multiple_analysis.gone()
                            tv_multiple_analysis.visible()

                            tv_multiple_analysis.dealHtml(it.analysis)
                        }

                        answerLayout.visibility = View.VISIBLE

                        yourAnswerText.text = ""
                        rightAnswerText.text = it.answer

                        rightPercentText.text = it.right_rate + "%"

                        examPointText.text = if (it.pivot.isEmpty()) {
                            "无"
                        } else {
                            it.pivot[0]
                        }
                        examFromText.text = it.source_name

                        // Same current-user note scan as the single-choice branch: the last match
                        // wins, and nothing is written when no note matches.
                        it.note?.forEachIndexed { index, note ->
                            note.run {
                                if (user_id == UserCache.getUserId()) {
                                    bean.myNote = content
                                    bean.myNoteIndex = index
                                }
                            }
                        }

                        tv_multiple_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"

                        val notesList = it.note ?: arrayListOf()

                        notesRecycler.adapter = NoteAdapter(context, notesList)
                        notesRecycler.layoutManager = LinearLayoutManager(context)

                        // 纠错按钮
                        tv_error_correction.setOnClick {
                            // Same click wiring as the single-choice branch: the callbacks are
                            // read at click time and receive the bound position.
                            errorCorrection?.invoke(position)
                        }

                        // 笔记按钮
                        tv_multiple_add_note.setOnClick {
                            addNote?.invoke(position, bean.myNote)
                        }
                    }
                }
            }
        } else if (holder is ShortAnswerHolder) {
            // Short-answer branch. It also receives any genre whose last digit is not 1, 2, 3 or
            // 6. It sizes the pane with setContentHeight rather than setContentTop, and sets no
            // option rows, right answer or accuracy text.
            data?.let { bean ->

                bean.examData?.let {

                    val height =
                        1.0f * (ScreenUtils.getScreenHeight() - SizeUtils.dp2px(124f) - BarUtils.getStatusBarHeight())

                    if (it.new_text.isNullOrEmpty()) {
                        with(holder) {
                            materialScroll.visibility = View.GONE
                            dragLayout.visibility = View.GONE
                            // With no material, the full reference height goes to
                            // setContentHeight.
                            setContentHeight(height)
                        }
                    } else {
                        with(holder) {
                            materialScroll.visibility = View.VISIBLE
                            dragLayout.visibility = View.VISIBLE
                            tv_short_material.dealHtml(it.new_text)

                            if (isEmpty(bean.contentHeight)) {
                                bean.contentHeight = height * 0.65f

                            }

                            // A stored or default height is applied through setContentHeight. The
                            // drag below reuses the same 25% to 75% bounds and the same
                            // commit-on-release rule as the other branches.
                            setContentHeight(bean.contentHeight)


                            val old = Ref.FloatRef()

                            val totalHeight = height * 1.0f

                            val new = Ref.FloatRef()
                            new.element = bean.contentHeight

                            // 拖动调整材料区域高度
                            dragLayout.setOnTouchListener { v, event ->
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        old.element = event.rawY
                                        LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                    MotionEvent.ACTION_MOVE -> {

                                        val dy = event.rawY - old.element

                                        val temp = bean.contentHeight - dy

                                        // Moves are accepted only inside 25% to 75% of the
                                        // reference height; anything outside is ignored, not
                                        // clamped.
                                        if (temp in (0.25f * totalHeight)..(0.75f * totalHeight)) {
                                            setContentHeight(temp)
                                            new.element = temp
                                        }
                                    }
                                    MotionEvent.ACTION_CANCEL -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                }
                                true
                            }
                        }

                    }

                    with(holder) {

                        // The type label comes from getQuestionType(genre), not from a fixed pair
                        // of labels, because this holder serves every genre the other three do not
                        // take.
                        examTypeText.text = getQuestionType(it.genre)

                        if (it.new_title.contains("<img")) {
                            frt_short_title.gone()
                            tv_short_title.visible()

                            tv_short_title.dealHtml(it.new_title)
                        } else {
                            // 默认隐藏
                            frt_short_title.visible()
                            tv_short_title.gone()

                            frt_short_title.setText(it.title)
                        }

                        // 设置字体大小
                        applyTextSize(bean.txtSize)

                        // 显示题目图片
                        if (it.title_images.isNullOrEmpty()) {
                            titleImgs.visibility = View.GONE
                        } else {
                            titleImgs.visibility = View.VISIBLE
                            titleImgs.adapter = ImgAdapter(it.title_images!!)
                            titleImgs.layoutManager = LinearLayoutManager(context)
                        }
                        reset()

                        // 解析
                        if (it.analysis.contains("<img")) {
                            web_short_analysis.visible()
                            tv_short_analysis.gone()

                            loadHtmlData(web_short_analysis, it.analysis)
                        } else {
                            web_short_analysis.gone()
                            tv_short_analysis.visible()
                            tv_short_analysis.dealHtml(it.analysis)
                        }

                        // answerLayout is always visible in this branch, and it carries only the
                        // first pivot and the source.
                        answerLayout.visibility = View.VISIBLE
                        examPointText.text = if (it.pivot.isEmpty()) {
                            "无"
                        } else {
                            it.pivot[0]
                        }
                        examFromText.text = it.source_name

                        // Same current-user note scan: the last matching note sets myNote and
                        // myNoteIndex on the bean.
                        it.note?.forEachIndexed { index, note ->
                            note.run {
                                if (user_id == UserCache.getUserId()) {
                                    bean.myNote = content
                                    bean.myNoteIndex = index
                                }
                            }
                        }

                        tv_short_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"

                        val notesList = it.note ?: arrayListOf()

                        notesRecycler.adapter = NoteAdapter(context, notesList)
                        notesRecycler.layoutManager = LinearLayoutManager(context)

                        // 纠错按钮
                        tv_error_correction.setOnClick {
                            errorCorrection?.invoke(position)
                        }

                        // 笔记按钮
                        tv_short_add_note.setOnClick {
                            addNote?.invoke(position, bean.myNote)
                        }
                    }

                }

            }
        } else if (holder is GapFillingHolder) {

            // run with val bean = this keeps the same bean name the other branches use. Inside, it
            // refers to examData, as elsewhere.
            data?.run {
                val bean = this

                bean.examData?.let {

                    val height =
                        1.0f * (ScreenUtils.getScreenHeight() - SizeUtils.dp2px(124f) - BarUtils.getStatusBarHeight())

                    if (it.new_text.isNullOrEmpty()) {
                        holder.run {
                            materialScroll.visibility = View.GONE
                            // This holder calls its drag handle drag instead of dragLayout. The
                            // show/hide rules and setContentTop sizing are otherwise the same.
                            drag.visibility = View.GONE
                            setContentTop(height)
                        }
                    } else {
                        holder.run {
                            materialScroll.visibility = View.VISIBLE
                            drag.visibility = View.VISIBLE

                            tv_filling_material.dealHtml(it.new_text)

                            if (isEmpty(bean.contentHeight)) {
                                // Same 65% default, stored on the bean so the size survives
                                // rebinds.
                                bean.contentHeight = height * 0.65f
                            }

                            setContentTop(bean.contentHeight)
                            val old = Ref.FloatRef()

                            val totalHeight = height * 1.0f

                            val new = Ref.FloatRef()
                            new.element = bean.contentHeight

                            // 拖动调整材料区域高度
                            drag.setOnTouchListener { v, event ->
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        old.element = event.rawY
                                        LiveEventBus.get<Boolean>("material_drag_state").post(true)
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                    MotionEvent.ACTION_MOVE -> {

                                        val dy = event.rawY - old.element

                                        // Same drag computation as the other branches: start
                                        // height minus travel since touch-down, kept only between
                                        // 25% and 75% of totalHeight and committed on UP or
                                        // CANCEL.
                                        val temp = bean.contentHeight - dy

                                        if (temp in (0.25f * totalHeight)..(0.75f * totalHeight)) {
                                            setContentTop(temp)
                                            new.element = temp
                                        }
                                    }
                                    MotionEvent.ACTION_CANCEL -> {
                                        bean.contentHeight = new.element
                                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                                    }
                                }
                                true
                            }
                        }

                    }

                    with(holder) {

                        // 显示图片
                        if (it.new_title.contains("<img")) {
                            frt_filling_title.gone()
                            tv_filling_title.visible()

                            tv_filling_title.dealHtml(it.new_title)
                        } else {
                            // 默认隐藏
                            frt_filling_title.visible()
                            tv_filling_title.gone()

                            frt_filling_title.setText(it.title)
                        }

                        // 按标题中的 _____ 生成每个空的输入
                        val blankList =
                            MutableList(it.title.split("_____").size - 1) { "" }

                        // Saved answers are copied slot by slot. fillAnswers must hold no more
                        // entries than there are blanks, because each index is written straight
                        // into blankList.
                        if (bean.fillAnswers.isNotEmpty()) {
                            bean.fillAnswers.forEachIndexed { index, s ->
                                blankList[index] = s
                            }
                        }
                        // Each edit updates its own slot and then replaces fillAnswers with the
                        // whole blankList. The bean therefore always holds one entry per blank,
                        // and the next bind restores what was typed.
                        answers.adapter = GapFillingInputAdapter(blankList) { s, i ->
                            blankList[i] = s
                            bean.fillAnswers.clear()
                            bean.fillAnswers.addAll(blankList)
                        }.also {
                            // 若该题已显示解析 则不可再输入
                            it.setEditable(!bean.showAnalysis)
                        }
                        answers.layoutManager = LinearLayoutManager(context)

                        // The analysis is loaded and shown only when showAnalysis is set. In that
                        // same state the inputs above were made read-only.
                        answerLayout.visibility = if (bean.showAnalysis) {
                            if (it.analysis.contains("<img")) {
                                web_filling_analysis.visible()
                                tv_filling_analysis.gone()

                                loadHtmlData(web_filling_analysis, it.analysis)
                            } else {
                                // 默认隐藏
                                web_filling_analysis.gone()
                                tv_filling_analysis.visible()

                                tv_filling_analysis.dealHtml(it.analysis)
                            }
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        settingSize(bean.txtSize)

                        // Unlike the choice branches, there is no your-answer or accuracy text
                        // here. Only the right answer, the first pivot or its placeholder, and the
                        // source are set.
                        rightAnswer.text = it.answer
                        examPoint.text = if (it.pivot.isEmpty()) {
                            "无"
                        } else {
                            it.pivot[0]
                        }
                        examFrom.text = it.source_name

                        // Same current-user note scan as the other branches, feeding the label and
                        // the addNote argument below.
                        it.note?.forEachIndexed { index, note ->
                            note.run {
                                if (user_id == UserCache.getUserId()) {
                                    bean.myNote = content
                                    bean.myNoteIndex = index
                                }
                            }
                        }

                        tv_filling_add_note.text = if (bean.myNote.isEmpty()) "记笔记" else "修改笔记"

                        val notesList = it.note ?: arrayListOf()

                        notes.adapter = NoteAdapter(context, notesList)
                        notes.layoutManager = LinearLayoutManager(context)

                        // 纠错按钮
                        tv_error_correction.setOnClick {
                            // The callbacks receive the bound position and are read at click time,
                            // as in the other branches.
                            errorCorrection?.invoke(position)
                        }

                        // 笔记按钮
                        tv_filling_add_note.setOnClick {
                            addNote?.invoke(position, bean.myNote)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each view-type id from getItemViewType to its layout. Any id that matches none of the
     * first three, which can only be shortAnswerType, gets the short-answer holder. Views are
     * inflated with attachToRoot false because the RecyclerView attaches them itself.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == singleChoiceType) {
            SingleHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.holder_single_choice, parent, false)
            )
        } else if (viewType == multipleChoiceType) {
            MultipleHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.holder_multiple_choice, parent, false)
            )
        } else if (viewType == gapFillingType) {
            GapFillingHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.holder_gap_filling, parent, false)
            )
        } else {
            ShortAnswerHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.holder_short_answer, parent, false)
            )
        }
    }

    /**
     * Stores the note callback and returns this, so it can be chained with setErrorCorrection. The
     * callback receives the position and the current user's note text, which is empty when there
     * is none.
     */
    fun setAddNote(block: (position: Int, content: String) -> Unit): QuesAdapter {
        this.addNote = block
        return this
    }

    /**
     * Stores the error-correction callback, which receives only the position, and returns this for
     * chaining. Until this is called, the error-correction buttons do nothing.
     */
    fun setErrorCorrection(block: (position: Int) -> Unit): QuesAdapter {
        this.errorCorrection = block
        return this
    }
}
