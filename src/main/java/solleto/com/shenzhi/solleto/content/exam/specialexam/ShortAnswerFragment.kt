/*
 * A fragment that shows one two-choice exam question, records the user's pick and can reveal the
 * graded answer with its analysis. newInstance packs the question, the answer request and the
 * analysis flag into arguments, and initData unpacks them into the inherited fields. loadData then
 * binds everything once: an optional material pane with a draggable divider, the stem, the source,
 * the notes list and the A/B click handlers. A click records the choice, posts the answer and asks
 * the host activity to advance. showAnalysis and notifyNotes later update the views that loadData
 * built.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.NoteAdapter
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamActivityOld
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.getQuestionType
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.MyWebView

class ShortAnswerFragment : BaseExamFrag() {

    /**
     * Created in loadData; stays null until then, so notifyNotes only calls it through a safe
     * call.
     */
    private var noteAdapter: NoteAdapter? = null
    /**
     * The same list instance is handed to NoteAdapter, so notifyNotes changes it in place and then
     * tells the adapter which row changed.
     */
    private val notes = arrayListOf<Note>()
    private var myNote = ""
    /**
     * Position in notes of the current user's note; -1 until loadData finds one or notifyNotes
     * appends one.
     */
    private var myNoteIndex = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_short_answer
    }

    /**
     * Runs once per instance because of the hasLoad guard. super.loadData() is called last, after
     * every view is bound.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun loadData() {
        if (hasLoad) return
        // The material pane and its drag bar are shown only when the question has text; otherwise
        // both are hidden and no drag listener is set.
        if (examData.text.isNullOrEmpty()) {
            getView<NestedScrollView>(R.id.nsv_material).visibility = View.GONE
            getView<LinearLayout>(R.id.ll_drag).visibility = View.GONE
        } else {
            getView<LinearLayout>(R.id.ll_drag).visibility = View.VISIBLE
            getView<NestedScrollView>(R.id.nsv_material).visibility = View.VISIBLE
            getView<TextView>(R.id.tv_material).dealHtml(examData.new_text)

            // 可拖动区域
            val navBHeight = SizeUtils.dp2px(124f)
            // Heights are in pixels. For example, a 2000 px screen with 124 dp equal to 372 px
            // gives an area of 1628, limits of 407 to 1221, and an initial content height of about
            // 1058.
            val dragAreaHeight = ScreenUtils.getScreenHeight() - navBHeight
            val minContent = dragAreaHeight * 0.25f
            val maxContent = dragAreaHeight * 0.75f

            var y = 0f
            var preContentTop = dragAreaHeight * 0.65f
            var newTop = preContentTop
            setContentTop(preContentTop)

            // Returning true consumes every event, so the drag bar alone receives the whole
            // gesture.
            getView<LinearLayout>(R.id.ll_drag).setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        y = event.rawY
                        LiveEventBus.get<Boolean>("material_drag_state").post(true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moving the finger down makes rawDy positive and shrinks the content:
                        // from 1058 with rawDy 100, real becomes 958. Values outside the limits
                        // are ignored, so the height stays at the last in-range value.
                        val rawDy = event.rawY - y
                        val real = preContentTop - rawDy
                        if (real in minContent..maxContent) {
                            setContentTop(real)
                            newTop = real
                        }
                    }
                    // Up and cancel both store the last applied height as the base for the next
                    // drag, and post false to match the true posted on down.
                    MotionEvent.ACTION_UP -> {
                        preContentTop = newTop
                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        preContentTop = newTop
                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                    }
                }
                true
            }
        }
        getView<TextView>(R.id.tv_exam_type).text = getQuestionType(examData.genre)

        // A stem that holds an image goes to a TextView through dealHtml; any other stem goes to
        // the rich text view.
        if (examData.new_title.contains("<img")) {
            getView<TextView>(R.id.tv_exam_content).visible()
            getView<FlexibleRichTextView>(R.id.frt_exam_content).gone()
            getView<TextView>(R.id.tv_exam_content).dealHtml(examData.new_title)
        } else {
            getView<TextView>(R.id.tv_exam_content).gone()
            getView<FlexibleRichTextView>(R.id.frt_exam_content).visible()
            getView<FlexibleRichTextView>(R.id.frt_exam_content).setText(examData.new_title)
            // Only direct TextView children are restyled, to 18 sp with 3 px extra spacing and a
            // 1.1 line multiplier; this has to run after setText has built them.
            for (i in 0 until getView<FlexibleRichTextView>(R.id.frt_exam_content).childCount) {
                if (getView<FlexibleRichTextView>(R.id.frt_exam_content)[i] is TextView) {
                    (getView<FlexibleRichTextView>(R.id.frt_exam_content)[i] as TextView).apply {
                        textSize = 18f
                        setLineSpacing(3f,1.1f)
                    }
                }
            }
        }
        // Shows only the first pivot, or 无 when the list is empty.
        getView<TextView>(R.id.tv_exam_point).text =
            if (examData.pivots.isEmpty()) "无" else examData.pivots[0]
        getView<TextView>(R.id.tv_exam_from).text = examData.source_name
        notes.addAll(examData.note ?: emptyList())
        // The loop does not stop at a match, so if the user has several notes, the last one sets
        // both myNote and myNoteIndex.
        notes.forEachIndexed { index, note ->
            if (note.user_id == UserCache.getUserId()) {
                myNote = note.content
                myNoteIndex = index
            }
        }
        getView<TextView>(R.id.tv_add_note).text =
            if (myNote.isEmpty()) "记笔记" else "修改笔记"
        noteAdapter = NoteAdapter(requireContext(), notes)
        getView<RecyclerView>(R.id.rv_notes).adapter = noteAdapter
        getView<RecyclerView>(R.id.rv_notes).layoutManager = LinearLayoutManager(requireContext())
        getView<TextView>(R.id.tv_add_note).setOnClick {
            // 添加笔记
            addNote()
        }

        // Both rows follow the same steps: reset both buttons, highlight the chosen one, store its
        // letter, then grade and advance in goNext.
        getView<LinearLayout>(R.id.ll_A).setOnClick {
            clearChecked()
            getView<RadioButton>(R.id.rb_A).setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            getView<RadioButton>(R.id.rb_A).isChecked = true
            answerData.user_answer = "A"
            goNext()
        }
        getView<LinearLayout>(R.id.ll_B).setOnClick {
            clearChecked()
            getView<RadioButton>(R.id.rb_B).setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            getView<RadioButton>(R.id.rb_B).isChecked = true
            answerData.user_answer = "B"
            goNext()
        }
        // In analysis mode, the answers are marked and the rows are disabled straight away.
        if (showAnalysis) {
            showAnalysis()
        }
        super.loadData()
    }

    /**
     * A user with no note so far gets the new note appended at the end. Otherwise the note at
     * myNoteIndex is replaced, which relies on the index that loadData or an earlier append set.
     */
    override fun notifyNotes(newNote: Note) {
        if (myNote.isEmpty()) {
            // 无就添加
            notes.add(newNote)
            myNoteIndex = notes.size - 1
            noteAdapter?.notifyItemInserted(myNoteIndex)
        } else {
            // 替换
            notes[myNoteIndex] = newNote
            noteAdapter?.notifyItemChanged(myNoteIndex)
        }
        myNote = newNote.content
        getView<TextView>(R.id.tv_add_note).text = "修改笔记"
    }

    /**
     * Resizes only plain TextViews; the rich text children and the analysis web view keep their
     * own sizes.
     */
    override fun settingSize(textSize: Float) {
        getView<TextView>(R.id.tv_material).textSize = textSize
        getView<TextView>(R.id.tv_exam_content).textSize = textSize
        getView<TextView>(R.id.tv_A).textSize = textSize
        getView<TextView>(R.id.tv_B).textSize = textSize
        getView<TextView>(R.id.tv_analysis).textSize = textSize
    }

    /**
     * The analysis is shown in a web view when it contains an image and as processed HTML text
     * otherwise; the answer block is then made visible.
     */
    override fun showAnalysis() {
        signAnswer()
        if (examData.analysis.contains("<img")) {
            getView<MyWebView>(R.id.web_analysis).visible()
            getView<TextView>(R.id.tv_analysis).gone()
            getView<MyWebView>(R.id.web_analysis).loadHtmlData(examData.analysis)
        } else {
            getView<MyWebView>(R.id.web_analysis).gone()
            getView<TextView>(R.id.tv_analysis).visible()
            getView<TextView>(R.id.tv_analysis).dealHtml(examData.analysis)
        }
        getView<LinearLayout>(R.id.ll_for_answer).visibility = View.VISIBLE
    }

    /**
     * Sets the height, not a top offset, of the content layout, dropping the fraction of the pixel
     * value.
     */
    private fun setContentTop(dragHeight: Float) {
        val params = getView<LinearLayout>(R.id.ll_content).layoutParams
        params.height = dragHeight.toInt()
        getView<LinearLayout>(R.id.ll_content).layoutParams = params
    }

    /**
     * Needs the arguments that newInstance sets; if a key is missing, the non-null casts throw.
     * showAnalysis falls back to false.
     */
    override fun initData() {
        super.initData()
        examData = arguments?.getSerializable("exam") as ExamingRsp.Exam
        answerData = arguments?.getSerializable("userAnswer") as SpecialExamAnswerReq
        showAnalysis = arguments?.getBoolean("showAnalysis", false) ?: false
    }

    companion object {
        /**
         * The keys written here must match the ones read in initData.
         */
        fun newInstance(
            exam: ExamingRsp.Exam,
            answerReq: SpecialExamAnswerReq,
            showAnalysis: Boolean = false
        ): ShortAnswerFragment {
            val args = Bundle()
            val fragment = ShortAnswerFragment()
            args.putSerializable("exam", exam)
            args.putSerializable("userAnswer", answerReq)
            args.putBoolean("showAnalysis", showAnalysis)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Works only while the fragment's view exists, because requireView throws otherwise; the cast
     * to T is not checked.
     */
    private fun <T : View> getView(id: Int): T = requireView().findViewById(id)

    /**
     * Puts both choices back to unchecked with the neutral background before one is selected.
     */
    private fun clearChecked() {
        getView<RadioButton>(R.id.rb_A).isChecked = false
        getView<RadioButton>(R.id.rb_B).isChecked = false
        getView<RadioButton>(R.id.rb_A).setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        getView<RadioButton>(R.id.rb_B).setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }

    /**
     * Disables both rows, then marks the correct letter blue; an answer other than A or B marks
     * nothing blue.
     */
    private fun signAnswer() {
        // 设置不可点击
        getView<LinearLayout>(R.id.ll_A).isEnabled = false
        getView<LinearLayout>(R.id.ll_B).isEnabled = false
        if (examData.answer == "A") {
            getView<RadioButton>(R.id.rb_A).setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            getView<RadioButton>(R.id.rb_A).isChecked = true
        } else if (examData.answer == "B") {
            getView<RadioButton>(R.id.rb_B).setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            getView<RadioButton>(R.id.rb_B).isChecked = true
        }
        // A wrong pick is then marked red, so two buttons can end up checked at once. An empty or
        // unknown user answer marks nothing red.
        if (answerData.user_answer != examData.answer) {
            // 用户答错了
            if (answerData.user_answer == "A") {
                getView<RadioButton>(R.id.rb_A).setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                getView<RadioButton>(R.id.rb_A).isChecked = true
            } else if (answerData.user_answer == "B") {
                getView<RadioButton>(R.id.rb_B).setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                getView<RadioButton>(R.id.rb_B).isChecked = true
            }
        }
    }

    /**
     * The graded answer is posted on answer_question before the host is asked for the next
     * question.
     */
    private fun goNext() {
        // is_right is 1 when the choice is the question's answer, else 2.
        answerData.is_right = if (answerData.user_answer == examData.answer) 1 else 2
        LiveEventBus.get<SpecialExamAnswerReq>("answer_question").post(answerData)
        // Any host that is not a SpecialExamActivityOld is cast to PaperExamActivityOld.
        if (requireActivity() is SpecialExamActivityOld) {
            (requireActivity() as SpecialExamActivityOld).nextClick()
        } else {
            (requireActivity() as PaperExamActivityOld).nextClick()
        }
    }
}
