/*
 * Shows one single-choice exam question with up to four options, optional draggable reading
 * material, a note list and an analysis panel. The exam, the answer record and the review flag
 * arrive in the arguments bundle built by newInstance, and initData reads them into examData,
 * answerData and showAnalysis, which loadData then uses. Tapping an option stores its letter in
 * answerData, and goNext scores it, posts it on the "answer_question" bus and asks the host
 * activity to move on. In review mode, showAnalysis locks the options and colours the correct
 * choice and a wrong user choice. Notes from the exam fill a list shared with NoteAdapter, and
 * notifyNotes appends or replaces the current user's own entry.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.fragment_single_choice.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.NoteAdapter
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamActivityOld
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick

class SingleChoiceFragment : BaseExamFrag() {

    /**
     * Stays null until loadData builds it, so a note arriving earlier only changes the list.
     */
    private var noteAdapter: NoteAdapter? = null

    /**
     * The same list instance is handed to NoteAdapter, so it is changed in place and then
     * refreshed with notifyDataSetChanged.
     */
    private val notes = arrayListOf<Note>()
    /**
     * Content of the current user's note; empty means they have none yet, which makes notifyNotes
     * append instead of replace.
     */
    private var myNote = ""
    /**
     * Position of that note in notes, or -1 while there is none.
     */
    private var myNoteIndex = -1

    companion object {
        /**
         * The bundle keys must match the ones initData reads back.
         */
        fun newInstance(
            exam: ExamingRsp.Exam,
            answerReq: SpecialExamAnswerReq,
            showAnalysis: Boolean = false
        ) =
            SingleChoiceFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("exam", exam)
                    putSerializable("userAnswer", answerReq)
                    putBoolean("showAnalysis", showAnalysis)
                }
            }
    }

    /**
     * Resets all four radio buttons to unchecked with the neutral background before a new choice
     * is marked.
     */
    private fun clearChecked() {
        rb_A.isChecked = false
        rb_B.isChecked = false
        rb_C.isChecked = false
        rb_D.isChecked = false
        rb_A.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_B.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_C.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        rb_D.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }

    /**
     * Disables the four option rows so no further answer can be given. It marks the correct letter
     * blue and, if the user's letter differs, marks that one red too. For example, answer "B" and
     * user "D" leave B blue and D red. An empty user answer matches no branch, so only the correct
     * letter is marked.
     */
    private fun signAnswer() {
        ll_A.isEnabled = false
        ll_B.isEnabled = false
        ll_C.isEnabled = false
        ll_D.isEnabled = false
        when (examData.answer) {
            "A" -> {
                rb_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_A.isChecked = true
            }
            "B" -> {
                rb_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_B.isChecked = true
            }
            "C" -> {
                rb_C.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_C.isChecked = true
            }
            "D" -> {
                rb_D.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
                rb_D.isChecked = true
            }
        }
        if (answerData.user_answer != examData.answer as String) {
            when (answerData.user_answer) {
                "A" -> {
                    rb_A.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_A.isChecked = true
                }
                "B" -> {
                    rb_B.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_B.isChecked = true
                }
                "C" -> {
                    rb_C.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_C.isChecked = true
                }
                "D" -> {
                    rb_D.setBackgroundResource(R.drawable.bg_ff4e4e_r25)
                    rb_D.isChecked = true
                }
            }
        }

    }

    //拉伸时设置content的高度
    private fun setContentTop(h: Float) {
        // Sets ll_content's height in pixels, dropping the fraction.
        val layoutParams = ll_content.layoutParams
        layoutParams.height = h.toInt()
        ll_content.layoutParams = layoutParams
    }

    /**
     * Runs on tv_add_note's message queue so the list change and the adapter refresh happen on the
     * UI thread. With no note yet, it appends and remembers the index; otherwise it overwrites the
     * note at myNoteIndex. Updating myNote makes later calls replace rather than append.
     */
    override fun notifyNotes(newNote: Note) {
        tv_add_note.post {
            if (myNote.isEmpty()) {
                notes.add(newNote)
                myNoteIndex = notes.size - 1
            } else {
                notes[myNoteIndex] = newNote
            }
            //更新笔记
            noteAdapter?.notifyDataSetChanged()
            myNote = newNote.content
            tv_add_note.text = "修改笔记"
        }
    }

    private fun goNext() {
        // 1 marks a correct answer, 2 a wrong one, including an empty answer.
        answerData.is_right = if (examData.answer == answerData.user_answer) 1 else 2
        answerData.time = curPageTime
        MyLog.logI("${answerData.key + 1}${answerData.time}")
        LiveEventBus.get<SpecialExamAnswerReq>("answer_question").post(
            answerData
        )
        // Any host that is not SpecialExamActivityOld is cast to PaperExamActivityOld, so the
        // fragment must live in one of these two.
        when (requireActivity()) {
            is SpecialExamActivityOld -> {
                (requireActivity() as SpecialExamActivityOld).nextClick()
            }
            else -> {
                (requireActivity() as PaperExamActivityOld).nextClick()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun loadData() {
        // Guards against a second run, which would add the exam's notes twice and rebind every
        // listener.
        if (hasLoad) {
            return
        }
        // Without material text, both the material pane and its drag handle are hidden.
        if (examData.text.isNullOrEmpty()) {
            nsv_material.visibility = View.GONE
            ll_drag.visibility = View.GONE
        } else {
            nsv_material.visibility = View.VISIBLE
            ll_drag.visibility = View.VISIBLE
            tv_material.dealHtml(examData.new_text)
            //拖动
            val topHeight = SizeUtils.dp2px(124f)
            // Example: a 2000 px screen at density 3 with a 120 px nav bar gives 2000 - 372 - 120
            // = 1508 px. The default height is then about 980 px, and drags are bounded to about
            // 377–1131 px.
            val maxHeight = ScreenUtils.getScreenHeight() - topHeight - BarUtils.getNavBarHeight()
            var defaultTop = maxHeight * 0.65f
            setContentTop(defaultTop)
            var lastY = 0f
            val minTop = 0.25f * maxHeight
            val maxTop = 0.75f * maxHeight
            var lastTop = defaultTop
            // diff is measured from the ACTION_DOWN point against the height committed at gesture
            // start, so dragging up (negative diff) makes the content taller. A move that would
            // leave the range is ignored, not clamped, so the height stays at the last value
            // inside it. ACTION_UP and ACTION_CANCEL commit that value and post false on
            // "material_drag_state". Returning true consumes every touch on the handle.
            ll_drag.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastY = event.rawY
                        LiveEventBus.get<Boolean>("material_drag_state").post(true)

                    }
                    MotionEvent.ACTION_MOVE -> {
                        val diff = event.rawY - lastY
                        val newTop = defaultTop - diff
                        if (newTop in minTop..maxTop) {
                            setContentTop(newTop)
                            lastTop = newTop
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        defaultTop = lastTop
                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        defaultTop = lastTop
                        LiveEventBus.get<Boolean>("material_drag_state").post(false)
                    }
                }
                true
            }
        }

        // A title containing an image tag is rendered through dealHtml. Any other title goes to
        // frt_exam_content, whose TextView children are restyled to 18sp with extra line spacing.
        if (examData.new_title.contains("<img")) {
            tv_exam_content.visible()
            frt_exam_content.gone()
            tv_exam_content.dealHtml(examData.new_title)
        } else {
            tv_exam_content.gone()
            frt_exam_content.visible()
            frt_exam_content.text = examData.new_title
            for (index in 0 until frt_exam_content.childCount) {
                if (frt_exam_content[index] is TextView) {
                    (frt_exam_content[index] as TextView).also {
                        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                        it.setLineSpacing(3f, 1.1f)
                    }
                }
            }
        }
        tv_A.dealHtml(examData.new_option.a)
        tv_B.dealHtml(examData.new_option.b)
        // Options C and D are hidden when their text is null or empty, while A and B are always
        // shown.
        ll_C.visibility = if (examData.new_option.c.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!examData.new_option.c.isNullOrEmpty()) {
            tv_C.dealHtml(examData.new_option.c)
        }
        ll_D.visibility = if (examData.new_option.d.isNullOrEmpty()) {
            View.GONE
        } else {
            tv_D.dealHtml(examData.new_option.d)
            View.VISIBLE
        }
        tv_right_answer.text = examData.answer
        tv_right_percent.text = "${examData.right_rate}%"
        // Only the first pivot is displayed, and it is blank when the list is empty.
        tv_exam_point.text = if (examData.pivots.isEmpty()) "" else examData.pivots[0]
        tv_exam_from.text = examData.source_name
        //笔记来源
        notes.addAll(examData.note ?: emptyList())
        notes.forEachIndexed { index, note ->
            if (note.user_id == UserCache.getUserId()) {
                myNote = note.content
                myNoteIndex = index
            }
        }

        tv_add_note.text = if (myNote.isEmpty()) "记笔记" else "修改笔记"
        noteAdapter = NoteAdapter(requireContext(), notes)
        rv_notes.adapter = noteAdapter
        rv_notes.layoutManager = LinearLayoutManager(requireContext())


        // Each option commits on the first tap: it clears the others, marks itself blue, records
        // its letter and advances at once.
        ll_A.setOnClick {
            clearChecked()
            rb_A.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_A.isChecked = true
            answerData.user_answer = "A"
            goNext()
        }

        ll_B.setOnClick {
            clearChecked()
            rb_B.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_B.isChecked = true
            answerData.user_answer = "B"
            goNext()
        }

        ll_C.setOnClick {
            clearChecked()
            rb_C.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_C.isChecked = true
            answerData.user_answer = "C"
            goNext()
        }

        ll_D.setOnClick {
            clearChecked()
            rb_D.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            rb_D.isChecked = true
            answerData.user_answer = "D"
            goNext()
        }

        tv_add_note.setOnClick {
            //添加笔记
            addNote(myNote)
        }
        // In review mode the analysis is shown as soon as the question is bound.
        if (showAnalysis) {
            showAnalysis()
        }
        super.loadData()
    }

    /**
     * The video row appears only when a video value is present. Analysis containing an image tag
     * is loaded into the web view; otherwise it goes into the text view.
     */
    override fun showAnalysis() {
        signAnswer()

        rl_video.visibility = if (examData.video.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (examData.analysis.contains("<img")) {
            //解析
            web_analysis.visible()
            tv_analysis.gone()
            web_analysis.loadHtmlData(examData.analysis)
        } else {
            web_analysis.gone()
            tv_analysis.visible()
            tv_analysis.dealHtml(examData.analysis)
        }
        // An empty answer shows the unanswered label in red at 15sp. Otherwise the letter is shown
        // at 23sp, blue if it matches the correct answer and red if not.
        if (answerData.user_answer.isEmpty()) {
            tv_your_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv_your_answer.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_ff4e4e
                )
            )
            tv_your_answer.text = "未答"
        } else {
            tv_your_answer.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (examData.answer == answerData.user_answer) R.color.color_3c7bfc else R.color.color_ff4e4e
                )
            )
            tv_your_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
            tv_your_answer.text = answerData.user_answer
        }
        ll_for_answer.visibility = View.VISIBLE
    }

    override fun initData() {
        super.initData()
        // These casts throw if the arguments are missing, so the fragment must be created through
        // newInstance.
        examData = arguments?.getSerializable("exam") as ExamingRsp.Exam
        answerData =
            arguments?.getSerializable("userAnswer") as SpecialExamAnswerReq
        showAnalysis = arguments?.getBoolean("showAnalysis", false) ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_single_choice
    }

    /**
     * frt_exam_content is not resized here and keeps the 18sp set in loadData.
     */
    override fun settingSize(dp: Float) {
        tv_material.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
        tv_exam_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
        tv_A.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
        tv_B.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
        tv_C.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
        tv_D.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
        tv_analysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp)
    }
}
