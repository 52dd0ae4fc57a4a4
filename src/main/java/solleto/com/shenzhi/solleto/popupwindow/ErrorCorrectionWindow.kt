/*
 * Full-screen popup that slides in from the bottom, with one text field for a correction report.
 * Tapping the transparent backdrop closes it. Submit trims the text, then either shows a prompt
 * when it is empty or passes it to the callback, and in both cases the popup stays open.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * 纠错窗口: the user describes a fault in a question; 提交 hands the trimmed, non-blank text to
 * [callBack]. The caller closes the window when its request lands.
 */
class ErrorCorrectionWindow(context: Context, val callBack: (String) -> Unit) : PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_error_correction, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val et = view.findViewById<EditText>(R.id.et_correction)
        view.findViewById<View>(R.id.view_trans).setOnClick { dismiss() }
        view.findViewById<TextView>(R.id.tv_submit_correction).setOnClick {
            val content = et.text.toString().trim()
            // Input made only of whitespace trims to empty, so "  " gets the prompt and the
            // callback is not called.
            if (content.isEmpty()) ToastUtil.toast(context, "请输入纠错内容") else callBack(content)
        }
        // Focusable, so the EditText can take focus and receive the soft keyboard.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.bottom_in_animation
        contentView = view
    }
}
