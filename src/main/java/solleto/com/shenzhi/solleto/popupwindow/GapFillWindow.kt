/*
 * Shows a full-screen, focusable popup with one text field prefilled with oldStr. It collects a
 * typed answer, or a search term when type is nonzero. The sure button and the v_trans backdrop
 * both pass the trimmed text to callBack and close the popup. They differ on blank input.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

class GapFillWindow(
    context: Context,
    oldStr: String,
    val type: Int = 0,
    val callBack: (content: String) -> Unit
) :
    PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_gap_fill, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        view.findViewById<EditText>(R.id.et_gap_fill).setText(oldStr)
        view.findViewById<EditText>(R.id.et_gap_fill).requestFocus()
        // Any nonzero type only swaps the hint; the rest of the behaviour keys on type == 0.
        if (type != 0) {
            view.findViewById<EditText>(R.id.et_gap_fill).hint = "搜索"
        }
        view.findViewById<View>(R.id.v_trans).setOnClickListener { confirmInput(view) }
        view.findViewById<TextView>(R.id.tv_sure_fill).setOnClick {
            // With type 0, blank input shows a toast and keeps the popup open. Any other type lets
            // blank through, so "  " reaches callBack as "".
            if (view.findViewById<EditText>(R.id.et_gap_fill).text.isNullOrBlank()) {
                if (type == 0) {
                    ToastUtil.toast(context, "请输入有效的答案~")
                    return@setOnClick
                }
            }
            callBack((view.findViewById<EditText>(R.id.et_gap_fill).text.toString().trim()))
            dismiss()
        }
        // Focusable lets the EditText take keyboard input. Outside touches dismiss the popup.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        contentView = view
    }

    private fun confirmInput(view: View,) {
        // The backdrop only reports non-blank text but always closes, so blank input here cancels
        // silently, even for type 0.
        if (!view.findViewById<EditText>(R.id.et_gap_fill).text.isNullOrBlank()) {
            callBack((view.findViewById<EditText>(R.id.et_gap_fill).text.toString().trim()))
        }
        dismiss()
    }

}
