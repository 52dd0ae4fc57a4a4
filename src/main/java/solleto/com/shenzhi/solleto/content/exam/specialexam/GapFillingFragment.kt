/*
 * Shows one gap-filling exam question, with optional reading material the user can drag to resize,
 * answer and analysis panels, and the user's notes. The question, prior answer and analysis flag
 * arrive as fragment arguments, which initData unpacks before loadData builds the views. Tapping
 * the question stem opens GapFillWindow, and its comma-separated result flows through fillAnswers
 * into makeAnswer, which grades it and posts it on LiveEventBus. The notes list, myNote and
 * myNoteIndex are shared between loadData and notifyNotes, so the index must keep pointing at the
 * user's own entry.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.NoteAdapter
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.FillSpanController
import solleto.com.shenzhi.solleto.widget.MyWebView

class GapFillingFragment : BaseExamFrag() {
    companion object {

        /**
         * The three argument keys here must match the ones initData reads back.
         */
        fun newInstance(exam: ExamingRsp.Exam, answerReq: SpecialExamAnswerReq,
                        showAnalysis: Boolean = false
        ) =
                GapFillingFragment().apply {
                    arguments = Bundle()
                            .apply {
                                putSerializable("exam", exam)
                                putSerializable("userAnswer", answerReq)
                                putBoolean("showAnalysis", showAnalysis)
                            }
                }
    }

    private var fillSpanController: FillSpanController? = null
    private var noteAdapter: NoteAdapter? = null
    private var gapFillWindow: GapFillWindow? = null
    /**
     * The list is handed to NoteAdapter, so it is changed in place and never reassigned.
     */
    private val notes = ArrayList<Note>()
    private var myNote = ""
    /**
     * Stays -1 until one of the user's notes is found or added, and only notifyNotes uses it
     * afterwards.
     */
    private var myNoteIndex = -1
    private var spanPosition = -1
    /**
     * Holds one string per blank, in blank order, and is replaced whenever the fill window
     * returns.
     */
    private var fillAnswers = arrayListOf<String>()


    override fun getLayoutId(): Int = R.layout.fragment_gap_filling

    /**
     * Joins the blanks with commas, so ["a","b"] gives "a,b". If every blank is empty the answer
     * is marked 3; otherwise it is marked 1 only on an exact string match with examData.answer,
     * and 2 otherwise.
     */
    private fun makeAnswer() {
        answerData.user_answer =  fillAnswers.foldIndexed("") { index, acc, i ->
            acc + if (index == 0) i else ",$i"
        }
        if (fillAnswers.all { it.isEmpty() }) {
            answerData.is_right = 3
        }else{
            answerData.is_right =  if (answerData.user_answer == examData.answer) 1 else 2
        }

        // Every tap-and-fill posts the full answer again, including when nothing changed.
        LiveEventBus.get<SpecialExamAnswerReq>("answer_question").post(answerData)
    }

    /**
     * Gives the content a top margin and the material pane a height of the same value, so the pane
     * fills exactly the space above the content. Both views must sit in a RelativeLayout, or the
     * casts fail.
     */
    private fun setContentTop(top: Int) {
        // 设置 题目内容的顶部距离父布局的高度
        val linearLayout =
                view!!.findViewById<LinearLayout>(R.id.ll_content).layoutParams as RelativeLayout.LayoutParams
        linearLayout.setMargins(0, top, 0, 0)
        view!!.findViewById<LinearLayout>(R.id.ll_content).layoutParams = linearLayout
        val nsvLayout = view!!.findViewById<NestedScrollView>(R.id.nsv_material).layoutParams as RelativeLayout.LayoutParams
        nsvLayout.height = top
        view!!.findViewById<NestedScrollView>(R.id.nsv_material).layoutParams = nsvLayout
    }

    /**
     * The casts throw if the arguments were not built by newInstance.
     */
    override fun initData() {
        super.initData()
        examData = arguments?.getSerializable("exam") as ExamingRsp.Exam
        answerData = arguments?.getSerializable("userAnswer") as SpecialExamAnswerReq
        showAnalysis = arguments?.getBoolean("showAnalysis", false) ?: false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun loadData() {
        // Runs at most once for each set hasLoad flag, and super.loadData() is called only at the
        // very end.
        if (hasLoad) {
            return
        }
        val hasMaterialText = !examData.text.isNullOrEmpty()
        if (!hasMaterialText) {
            setContentTop(0)
            view!!.findViewById<NestedScrollView>(R.id.nsv_material).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_drag).visibility = View.GONE
        } else {
            // The 340 here is in pixels, because setMargins takes pixels, and it is also the
            // smallest top the drag allows.
            setContentTop(340)
            view!!.findViewById<LinearLayout>(R.id.ll_drag).visibility = View.VISIBLE
            view!!.findViewById<NestedScrollView>(R.id.nsv_material).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_material).dealHtml(examData.new_text)
            // This is the largest top the drag allows. On a 2000 px screen at density 3 with a 100
            // px nav bar it is 2000 − 372 − 100 − 600 = 928, so the top stays within 340..928.
            val bubbleHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(124.0f) - BarUtils.getNavBarHeight() - SizeUtils.dp2px(200.0f)
            // 拖动文章
            var dragFlag = false
            var startY = 0f
            var startDragY = 0
            // The touch-down records the finger's Y and the content's current top margin. Each
            // move then adds the finger's offset to that starting margin.
            view!!.findViewById<LinearLayout>(R.id.ll_drag).setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        dragFlag = true
                        startY = event.y
                        startDragY = (view!!.findViewById<LinearLayout>(R.id.ll_content).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                    }
                    MotionEvent.ACTION_UP   -> {
                        dragFlag = false
                    }
                    MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_HOVER_MOVE   -> {
                        val offsetY = event.y - startY
                        val finalY = startDragY + offsetY

                        // A move that would leave the allowed range is simply dropped rather than
                        // clamped. The float is checked here, but the applied value truncates
                        // offsetY to an Int.
                        if (finalY in 340.0f..bubbleHeight.toFloat() && dragFlag) {
                            view!!.findViewById<LinearLayout>(R.id.ll_drag).postDelayed({
                                setContentTop(startDragY + offsetY.toInt())
                            }, 100)
                        }

                    }
                }
                // Consuming every event keeps the drag handle from passing touches to views behind
                // it.
                return@setOnTouchListener true
            }
        }
        // Stems with images go to the HTML TextView using new_title, while the rich text view gets
        // the plain title.
        if (examData.new_title.contains("<img")) {
            view!!.findViewById<TextView>(R.id.tv_exam_content).visible()
            view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content).gone()
            view!!.findViewById<TextView>(R.id.tv_exam_content).dealHtml(examData.new_title)

        } else {
            view!!.findViewById<TextView>(R.id.tv_exam_content).gone()
            view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content).visible()
            view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content).setText(examData.title)
            // Only direct TextView children of the rich text view are restyled to 18 sp, with 3 px
            // of extra line spacing and a 1.1 multiplier.
            for (i in 0 until view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content).childCount) {
                if (view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content)[i] is TextView) {
                    val tv = view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content)[i] as TextView
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                    tv.setLineSpacing(3f, 1.1f)
                }
            }
        }

        // A tap on the stem takes the answers of its blanks, comma-separated, and records them.
        val fillClick = View.OnClickListener {
            if (showAnalysis) return@OnClickListener
            // The window starts from the answer already recorded, so reopening it shows the user's
            // previous fills.
            gapFillWindow = GapFillWindow(requireContext(), answerData.user_answer) { content ->
                fillAnswers = ArrayList(content.split(","))
                makeAnswer()
            }
            gapFillWindow?.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }
        view!!.findViewById<TextView>(R.id.tv_exam_content).setOnClickListener(fillClick)
        view!!.findViewById<FlexibleRichTextView>(R.id.frt_exam_content).setOnClickListener(fillClick)
        view!!.findViewById<TextView>(R.id.tv_right_answer).text = examData.answer
        // Only the first pivot is shown, and "无" appears when there are none.
        view!!.findViewById<TextView>(R.id.tv_exam_point).text = if (examData.pivots.isEmpty()) "无" else examData.pivots[0]
        view!!.findViewById<TextView>(R.id.tv_exam_from).text = examData.source_name
        notes.addAll(examData.note ?: emptyList())
        // If the user has several notes, the last one wins for both the text and the index.
        notes.forEachIndexed { index, note ->
            if (note.user_id == UserCache.getUserId()) {
                myNote = note.content
                myNoteIndex = index
            }
        }
        view!!.findViewById<TextView>(R.id.tv_add_note).text = if (myNote.isEmpty()) "记笔记" else "修改笔记"
        noteAdapter = NoteAdapter(requireContext(), notes)
        view!!.findViewById<RecyclerView>(R.id.rv_notes).adapter = noteAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_notes).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<TextView>(R.id.tv_add_note).setOnClick {
            addNote(myNote)
        }

        if (showAnalysis) {
            showAnalysis()
        }
        super.loadData()
    }

    /**
     * With no note of the user's yet, the new note is appended and its index remembered. Otherwise
     * it replaces the entry at myNoteIndex, so that index must still be valid.
     */
    override fun notifyNotes(newNote: Note) {
        if (myNote.isEmpty()) {
            notes.add(newNote)
            myNoteIndex = notes.size - 1
            noteAdapter?.notifyItemInserted(myNoteIndex)
        } else {
            notes[myNoteIndex] = newNote
            noteAdapter?.notifyItemChanged(myNoteIndex)
        }
        myNote = newNote.content
        view!!.findViewById<TextView>(R.id.tv_add_note).text = "修改笔记"
    }

    /**
     * Only these two TextViews are resized. The rich text view's children keep the 18 sp set in
     * loadData.
     */
    override fun settingSize(size: Float) {
        view!!.findViewById<TextView>(R.id.tv_exam_content).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        view!!.findViewById<TextView>(R.id.tv_analysis).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * Analysis with images is shown in the web view and anything else in the TextView, and either
     * way the answer panel is revealed.
     */
    override fun showAnalysis() {
        if (examData.analysis.contains("<img")) {
            view!!.findViewById<MyWebView>(R.id.web_analysis).visible()
            view!!.findViewById<TextView>(R.id.tv_analysis).gone()
            view!!.findViewById<MyWebView>(R.id.web_analysis).loadHtmlData(examData.analysis)
        } else {
            view!!.findViewById<MyWebView>(R.id.web_analysis).gone()
            view!!.findViewById<TextView>(R.id.tv_analysis).visible()
            view!!.findViewById<TextView>(R.id.tv_analysis).dealHtml(examData.analysis)
        }
        view!!.findViewById<LinearLayout>(R.id.ll_for_answer).visibility = View.VISIBLE
    }
}
