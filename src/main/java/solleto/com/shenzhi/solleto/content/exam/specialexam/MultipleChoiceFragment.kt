/*
 * Shows one multiple-choice exam question with up to six options (A–F) and lets the user tick any
 * combination. It grades the selection against the stored answer and posts the result on the
 * "answer_question" event bus. The question, the user's answer record and the analysis flag arrive
 * through the arguments bundle; initData reads them into state held by BaseExamFrag, and loadData
 * then builds the whole view once. When there is reading material, a drag handle resizes the
 * content area. The analysis view locks the options and marks right and wrong ones. notifyNotes
 * keeps the note list and the "take note / edit note" label in step with the current user's note.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.signAnswer
import solleto.com.shenzhi.solleto.widget.MyWebView

class MultipleChoiceFragment : BaseExamFrag() {

    companion object {
        /**
         * Builds the fragment with its arguments. The bundle keys "exam", "userAnswer" and
         * "showAnalysis" must match the keys read in initData, or the casts there fail.
         */
        fun newInstance(
            exam: ExamingRsp.Exam,
            answerReq: SpecialExamAnswerReq,
            showAnalysis: Boolean = false
        ): MultipleChoiceFragment {
            val fra = MultipleChoiceFragment()
            val bn = Bundle()
            bn.putSerializable("exam", exam)
            bn.putSerializable("userAnswer", answerReq)
            bn.putBoolean("showAnalysis", showAnalysis)
            fra.arguments = bn
            return fra
        }
    }

    /**
     * Note list shown by NoteAdapter. It is filled in loadData, and notifyNotes appends to it or
     * replaces entries by index before notifying the adapter.
     */
    private val notes = arrayListOf<Note>()
    /**
     * Content of the current user's note, or empty if they have none. An empty value makes
     * notifyNotes append rather than replace.
     */
    private var myNote = ""
    /**
     * Position of the current user's note in notes. It stays -1 until loadData finds a note with
     * their id or notifyNotes appends one.
     */
    private var myNoteIndex = -1
    private var noteAdapter: NoteAdapter? = null

    /**
     * Rebuilds the answer from the six checkboxes on every check change. Options are read in fixed
     * order, so user_answer is alphabetical, for example "A,C,D". The result is then graded and
     * published.
     */
    private fun dealChoice() {
        val newOptions = arrayListOf<String>()
        if (requireView().findViewById<CheckBox>(R.id.cb_A).isChecked) {
            newOptions.add("A")
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_B).isChecked) {
            newOptions.add("B")
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_C).isChecked) {
            newOptions.add("C")
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_D).isChecked) {
            newOptions.add("D")
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_E).isChecked) {
            newOptions.add("E")
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_F).isChecked) {
            newOptions.add("F")
        }
        answerData.user_answer = newOptions.joinToString(",")
        // 1 = correct, 2 = wrong, 3 = unanswered
        answerData.is_right = if (newOptions.isEmpty()) {
            3
        } else {
            val realAnswer = examData.answer.split(",")
            if (newOptions.containsAll(realAnswer) && realAnswer.containsAll(newOptions)) 1 else 2
        }
        LiveEventBus.get<SpecialExamAnswerReq>("answer_question").post(answerData)
    }

    /**
     * Sets the pixel height of the content area. The drag handle calls this, so a larger value
     * means a taller content area below the material.
     */
    private fun setContentTop(newTop: Float) {
        val layoutParams = requireView().findViewById<LinearLayout>(R.id.ll_content).layoutParams
        layoutParams.height = newTop.toInt()
        requireView().findViewById<LinearLayout>(R.id.ll_content).layoutParams = layoutParams
    }

    /**
     * Puts the question into read-only review: each option row is disabled, and each checkbox is
     * passed both answer lists for marking.
     */
    private fun signAnswer() {
        requireView().findViewById<LinearLayout>(R.id.ll_A).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_B).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_C).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_D).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_E).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.ll_F).isEnabled = false
        val realAnswer = examData.answer.split(",")
        val yourAnswer = answerData.user_answer.split(",")
        requireView().findViewById<CheckBox>(R.id.cb_A).signAnswer(yourAnswer, realAnswer)
        requireView().findViewById<CheckBox>(R.id.cb_B).signAnswer(yourAnswer, realAnswer)
        requireView().findViewById<CheckBox>(R.id.cb_C).signAnswer(yourAnswer, realAnswer)
        requireView().findViewById<CheckBox>(R.id.cb_D).signAnswer(yourAnswer, realAnswer)
        requireView().findViewById<CheckBox>(R.id.cb_E).signAnswer(yourAnswer, realAnswer)
        requireView().findViewById<CheckBox>(R.id.cb_F).signAnswer(yourAnswer, realAnswer)
        // An empty user_answer is shown as "未答" (unanswered) in red at 15sp. Any other answer is
        // shown at 23sp, blue when its set of letters equals the correct set and red otherwise.
        if (answerData.user_answer.isEmpty()) {
            val tvYourAnswer = requireView().findViewById<TextView>(R.id.tv_your_answer)
            tvYourAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tvYourAnswer.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_ff4e4e
                )
            )
            tvYourAnswer.text = "未答"
        } else {
            requireView().findViewById<TextView>(R.id.tv_your_answer)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (realAnswer.toSet() == yourAnswer.toSet()) R.color.color_3c7bfc else R.color.color_ff4e4e
                    )
                )
            requireView().findViewById<TextView>(R.id.tv_your_answer)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
            requireView().findViewById<TextView>(R.id.tv_your_answer).text = answerData.user_answer
        }
    }

    /**
     * The non-null casts throw if the fragment was not created through newInstance, because the
     * arguments or the keys would then be missing.
     */
    override fun initData() {
        super.initData()
        examData = arguments?.getSerializable("exam") as ExamingRsp.Exam
        answerData = arguments?.getSerializable("userAnswer") as SpecialExamAnswerReq
        showAnalysis = arguments?.getBoolean("showAnalysis", false) ?: false
    }

    /**
     * Fills every view and wires all listeners. The hasLoad guard makes later calls return at
     * once, so listeners and notes are not added twice.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun loadData() {
        if (hasLoad) {
            return
        }
        // Material is shown only when text is non-empty, but the displayed content comes from
        // new_text.
        if (examData.text.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.nsv_material).visibility = View.GONE
            requireView().findViewById<View>(R.id.ll_drag).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.ll_drag).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.nsv_material).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_material)
                .dealHtml(examData.new_text)
            // Worked example: a 2000px screen at density 3 gives a candidate height of 2000 - 372
            // = 1628. The content area then starts at about 1058px and may range from about 407 to
            // 1221px.
            val candidateHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(124f)
            var oldTop = candidateHeight * 0.65f
            setContentTop(oldTop)
            var newTop = oldTop
            var oldY = 0f
            val minTop = candidateHeight * 0.25f
            val maxTop = candidateHeight * 0.75f
            // Dragging the handle resizes the content area within the min/max bounds
            requireView().findViewById<LinearLayout>(R.id.ll_drag)
                .setOnTouchListener { _, event ->
                    when (event.action) {
                        // The listener returns true so it keeps receiving MOVE and UP after DOWN.
                        // The drag state is posted so other code can react while the handle is
                        // held.
                        MotionEvent.ACTION_DOWN -> {
                            oldY = event.rawY
                            LiveEventBus.get<Boolean>("material_drag_state").post(true)
                        }
                        // dy is measured from the touch-down point against oldTop, which changes
                        // only on release. Dragging up by 100px from 1058 gives 1158, which is in
                        // range, so the area grows. A move that would leave the range is skipped,
                        // and the last in-range height stays.
                        MotionEvent.ACTION_MOVE -> {
                            val dy = event.rawY - oldY
                            val tmpNewTop: Float = oldTop - dy
                            if (tmpNewTop in minTop..maxTop) {
                                setContentTop(tmpNewTop)
                                newTop = tmpNewTop
                            }
                        }
                        // Commits the last applied height as the base for the next drag.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            oldTop = newTop
                            LiveEventBus.get<Boolean>("material_drag_state").post(false)
                        }
                    }
                    true
                }
        }
        // Titles with images go through the HTML TextView using new_title. Other titles use the
        // rich text view with the plain title, and each of its child TextViews is then restyled to
        // 18sp.
        if (examData.new_title.contains("<img")) {
            requireView().findViewById<TextView>(R.id.tv_exam_content).visible()
            requireView().findViewById<FlexibleRichTextView>(R.id.frt_exam_content).gone()
            requireView().findViewById<TextView>(R.id.tv_exam_content)
                .dealHtml(examData.new_title)
        } else {
            requireView().findViewById<TextView>(R.id.tv_exam_content).gone()
            requireView().findViewById<FlexibleRichTextView>(R.id.frt_exam_content).visible()
            requireView().findViewById<FlexibleRichTextView>(R.id.frt_exam_content)
                .setText(examData.title)
            val childCount =
                requireView().findViewById<FlexibleRichTextView>(R.id.frt_exam_content).childCount
            for (i in 0 until childCount) {
                val little =
                    requireView().findViewById<FlexibleRichTextView>(R.id.frt_exam_content)
                        .getChildAt(i)
                if (little is TextView) {
                    little.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    little.setLineSpacing(3f, 1.1f)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_A)
            .dealHtml(examData.new_option.a)
        requireView().findViewById<TextView>(R.id.tv_B)
            .dealHtml(examData.new_option.b)
        requireView().findViewById<TextView>(R.id.tv_C)
            .dealHtml(examData.new_option.c)
        requireView().findViewById<TextView>(R.id.tv_D)
            .dealHtml(examData.new_option.d)
        // Options E and F are optional: their rows are hidden when the text is null or empty. A to
        // D are always filled.
        if (examData.new_option.e.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.ll_E).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.ll_E).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_E)
                .dealHtml(examData.new_option.e)
        }
        if (examData.new_option.f.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.ll_F).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.ll_F).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_F)
                .dealHtml(examData.new_option.f)
        }
        requireView().findViewById<TextView>(R.id.tv_right_answer).text = examData.answer
        requireView().findViewById<TextView>(R.id.tv_right_percent).text = examData.user_options
        // Only the first knowledge point is shown, or "无" (none) when the list is empty.
        requireView().findViewById<TextView>(R.id.tv_exam_point).text =
            if (examData.pivots.isEmpty()) "无" else examData.pivots[0]
        requireView().findViewById<TextView>(R.id.tv_exam_from).text = examData.source_name
        notes.addAll(examData.note ?: emptyList())
        // Scans every note; if several belong to the current user, the last match sets myNote and
        // myNoteIndex. The label then reads "记笔记" (take note) or "修改笔记" (edit note).
        notes.forEachIndexed { index, note ->
            if (note.user_id == UserCache.getUserId()) {
                myNote = note.content
                myNoteIndex = index
            }
        }
        requireView().findViewById<TextView>(R.id.tv_add_note)
            .text = if (myNote.isEmpty()) "记笔记" else "修改笔记"
        noteAdapter = NoteAdapter(requireContext(), notes)
        requireView().findViewById<RecyclerView>(R.id.rv_notes).adapter = noteAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_notes).layoutManager =
            LinearLayoutManager(
                requireContext()
            )

        // Tapping anywhere on an option row toggles its checkbox. That fires the checked-change
        // listener below, so row taps and box taps follow the same path.
        requireView().findViewById<LinearLayout>(R.id.ll_A).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_A).let {
                it.isChecked = !it.isChecked
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_B).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_B).let {
                it.isChecked = !it.isChecked
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_C).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_C).let {
                it.isChecked = !it.isChecked
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_D).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_D).let {
                it.isChecked = !it.isChecked
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_E).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_E).let {
                it.isChecked = !it.isChecked
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_F).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_F).let {
                it.isChecked = !it.isChecked
            }
        }

        // Each checkbox swaps its background to show the checked state and re-grades the full
        // selection through dealChoice. Any programmatic isChecked change after this point also
        // posts an answer.
        requireView().findViewById<CheckBox>(R.id.cb_A).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25
            )
            dealChoice()
        }
        requireView().findViewById<CheckBox>(R.id.cb_B).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25
            )
            dealChoice()
        }
        requireView().findViewById<CheckBox>(R.id.cb_C).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25
            )
            dealChoice()
        }
        requireView().findViewById<CheckBox>(R.id.cb_D).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25
            )
            dealChoice()
        }
        requireView().findViewById<CheckBox>(R.id.cb_E).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25
            )
            dealChoice()
        }
        requireView().findViewById<CheckBox>(R.id.cb_F).setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.setBackgroundResource(
                if (isChecked) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25
            )
            dealChoice()
        }
        requireView().findViewById<TextView>(R.id.tv_add_note).setOnClick {
            addNote()
        }
        // Opens straight in review mode when the fragment was created with showAnalysis set.
        if (showAnalysis) {
            showAnalysis()
        }
        super.loadData()
    }

    /**
     * Called with the user's saved note. With no existing note it is appended and its index
     * recorded. Otherwise it replaces the entry at myNoteIndex. Either way the label switches to
     * "修改笔记" (edit note).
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
        requireView().findViewById<TextView>(R.id.tv_add_note).text = "修改笔记"
    }

    /**
     * Applies the chosen text size to material, title, options and analysis. The rich-text title
     * children keep the 18sp set in loadData.
     */
    override fun settingSize(size: Float) {
        requireView().findViewById<TextView>(R.id.tv_material)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_exam_content)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_A)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_B)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_C)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_D)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_E)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_F)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        requireView().findViewById<TextView>(R.id.tv_analysis)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * Marks the answers first, then shows the analysis: in a web view when it contains an image
     * tag, otherwise as HTML in a TextView. Last, it reveals the answer section holding the
     * correct answer, the answer rate, the knowledge point and the source.
     */
    override fun showAnalysis() {
        signAnswer()
        if (examData.analysis.contains("<img")) {
            requireView().findViewById<View>(R.id.web_analysis).visible()
            requireView().findViewById<View>(R.id.tv_analysis).gone()
            requireView().findViewById<MyWebView>(R.id.web_analysis)
                .loadHtmlData(examData.analysis)
        } else {
            requireView().findViewById<View>(R.id.web_analysis).gone()
            requireView().findViewById<View>(R.id.tv_analysis).visible()
            requireView().findViewById<TextView>(R.id.tv_analysis)
                .dealHtml(examData.analysis)
        }
        requireView().findViewById<View>(R.id.ll_for_answer).visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_multiple_choice
    }
}
