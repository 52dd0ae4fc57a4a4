package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.youth.banner.listener.OnPageChangeListener
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow

// The note, correction, text-size and wrong-pager actions of PaperExamResultAty, as
// GaugeMockResultAty holds them inline.

/** A new text size redraws both pagers. */
fun settingTextSizeListener(aty: PaperExamResultAty): (Float) -> Unit = {
    aty.allAdapter?.notifyDataSetChanged()
    aty.wrongAdapter?.notifyDataSetChanged()
}

/** Sends the note on the question at pos of all questions. */
fun addNoteSubmit(aty: PaperExamResultAty, pos: Int): (String) -> Unit = { str ->
    aty.showLoading()
    // The note observer finds the question by the returned note's list_id when the wrong pager shows.
    aty.allList[pos].answerData.list_id = aty.allList[pos].examData.id
    aty.resultModel.addNote(aty.allList[pos].answerData.list_id, aty.type, str)
}

/** Sends a correction of the question at pos of all questions. */
fun errorCorrectionSubmit(aty: PaperExamResultAty, pos: Int): (String) -> Unit = { content ->
    aty.showLoading()
    aty.resultModel.setCorrectionOrNote(aty.allList[pos].examData.id, content)
}

/** Opens the note window for the question at a position of the wrong pager. */
fun wrongAddNote(aty: PaperExamResultAty): (Int, String) -> Unit = { position, content ->
    aty.addNoteWindow = AddNoteWindow(aty, content) { str ->
        aty.showLoading()
        aty.wrongList[position].answerData.list_id = aty.wrongList[position].examData.id
        aty.resultModel.addNote(aty.wrongList[position].answerData.list_id, aty.type, str)
    }
    aty.addNoteWindow?.showAtLocation(aty.findViewById<View>(R.id.iv_exam_note), Gravity.CENTER, 0, 0)
}

/** Opens the correction window for the question at a position of the wrong pager. */
fun wrongErrorCorrection(aty: PaperExamResultAty): (Int) -> Unit = { position ->
    aty.errorCorrectionWindow = ErrorCorrectionWindow(aty) { content ->
        aty.showLoading()
        aty.resultModel.setCorrectionOrNote(aty.wrongList[position].examData.id, content)
    }
    aty.errorCorrectionWindow?.showAtLocation(aty.findViewById<View>(R.id.iv_exam_note), Gravity.CENTER, 0, 0)
}

/** On a page of the wrong pager: its type, its number among all questions, its collect icon. */
fun wrongPageChangeListener(aty: PaperExamResultAty) = object : OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        val data = aty.wrongList[position]
        aty.findViewById<TextView>(R.id.tv_genre_name).text = data.examData.level2_genre_name
        aty.findViewById<TextView>(R.id.tv_current_num).text = "${data.examData.key}/${aty.allList.size}题"
        aty.findViewById<ImageView>(R.id.iv_exam_collect).setImageResource(
            if (data.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect
        )
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
