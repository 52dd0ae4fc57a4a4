/*
 * Shows a full-screen signature pad. The clear icon wipes the strokes in the EditNoteView, and the
 * close icon or the v_trans area dismisses the window. The save button turns the drawing into a
 * file for saveClick, but only when at least one path exists. Saving never dismisses the window,
 * so the caller decides when to close it.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import java.io.File
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.createFileFromView
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.EditNoteView

class SignAgreementWindow(context: Context, val saveClick: (file: File?) -> Unit):
    PopupWindow(context) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.window_sign_agreement, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        animationStyle = R.style.bottom_in_animation

        val iv_clear_paths = contentView.findViewById<ImageView>(R.id.iv_clear_paths)
        iv_clear_paths.setOnClick {
            contentView.findViewById<EditNoteView>(R.id.view_edit).clearPath()
        }

        val v_trans = contentView.findViewById<View>(R.id.v_trans)
        // The window fills the screen, so there is no outside area to tap; this view takes that
        // role and closes the window.
        v_trans.setOnClick { dismiss() }

        val iv_close = contentView.findViewById<ImageView>(R.id.iv_close)
        iv_close.setOnClick { dismiss() }

        val tv_save_sign = contentView.findViewById<TextView>(R.id.tv_save_sign)
        tv_save_sign.setOnClick {
            // Only save when something has been drawn
            if (contentView.findViewById<EditNoteView>(R.id.view_edit).getPathSize()>0) {
                // The File is nullable, so saveClick must handle a null from createFileFromView.
                saveClick(contentView.findViewById<EditNoteView>(R.id.view_edit).createFileFromView())
            }
        }

        setContentView(contentView)
    }

}
