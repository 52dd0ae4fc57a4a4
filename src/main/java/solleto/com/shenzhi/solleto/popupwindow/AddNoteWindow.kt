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
 * 笔记窗口: edits the user's note on a question, starting from [oldNote]; 保存 hands the trimmed,
 * non-blank text to [callBack]. The caller closes the window when its request lands.
 */
class AddNoteWindow(context: Context, oldNote: String, val callBack: (String) -> Unit) : PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_add_note, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val et = view.findViewById<EditText>(R.id.et_note)
        et.setText(oldNote)
        view.findViewById<View>(R.id.view_trans).setOnClick { dismiss() }
        view.findViewById<TextView>(R.id.tv_save_note).setOnClick {
            val note = et.text.toString().trim()
            if (note.isEmpty()) ToastUtil.toast(context, "请输入笔记内容") else callBack(note)
        }
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.bottom_in_animation
        contentView = view
    }
}
