/*
 * Full-screen drawing pad popup that slides in from the top, with undo, redo, clear-all and close
 * buttons around an EditNoteView. Each button looks up R.id.view_edit in the inflated layout and
 * calls revocation, recover or clearPath on it. The popup keeps no drawing state itself, so the
 * strokes live only in that view.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.EditNoteView

/**
 * 画板窗口
 */
class EditNoteWindow(context: Context) : PopupWindow(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_edit_note, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.top_in_animation

        view.findViewById<ImageView>(R.id.iv_back_last).setOnClickListener { backLast(view, it) }
        view.findViewById<ImageView>(R.id.iv_recover_last).setOnClickListener { recoverLast(view, it) }
        view.findViewById<ImageView>(R.id.iv_clear_all).setOnClick { view.findViewById<EditNoteView>(R.id.view_edit).clearPath() }

        view.findViewById<ImageView>(R.id.iv_close_window).setOnClick { dismiss() }
        contentView = view
    }

    /**
     * Undo works through a cast of view_edit to EditNoteView, so that id must name an EditNoteView
     * in window_edit_note.
     */
    private fun backLast(view: View, view1: View?) {
        val findViewById = view.findViewById<View>(R.id.view_edit)
        (findViewById as EditNoteView).revocation()
    }

    /**
     * Redo counterpart of backLast, calling recover on the same view.
     */
    private fun recoverLast(view: View, view1: View?) {
        val findViewById = view.findViewById<View>(R.id.view_edit)
        (findViewById as EditNoteView).recover()
    }

}
