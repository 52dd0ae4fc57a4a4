/*
 * Full-screen popup listing refund reasons. Tapping one passes that item's `val` string to
 * callBack and closes the window. The close icon and the transparent backdrop dismiss it without a
 * callback, and the view is set as contentView last, after its listeners and list are wired.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * 选择原因页面
 */
class ChooseReasonWindow(
        context: Context,
        list: MutableList<RefundReasonRsp.Content>,
        val callBack: (String) -> Unit
) : PopupWindow(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_choose_reason, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        view.findViewById<ImageView>(R.id.iv_close_window).setOnClick { dismiss() }

        // Only the `val` text of the tapped Content reaches the caller, and then the window
        // dismisses.
        view.findViewById<RecyclerView>(R.id.rv_reasons).adapter = SimpleAdapter(context, list) {
            callBack(it.`val`)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rv_reasons).layoutManager = LinearLayoutManager(context)

        view.findViewById<View>(R.id.view_trans).setOnClick { dismiss() }
        // Making the popup focusable lets the back key dismiss it.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.bottom_in_animation
        contentView = view
    }
}
