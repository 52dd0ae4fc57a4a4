/*
 * Shows a full-screen popup where the user picks one item of type T from `list` with
 * `MyPickerView`. The choice is returned through `callback`. `curBean` holds the current choice:
 * `setData`'s return value seeds it, and each select event replaces it. The backdrop view and
 * cancel only dismiss. Confirm delivers `curBean` and then dismisses.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.MyPickerView

class ListPopupWindow<T>(val context: Context, val list: List<T>, val callback: (T) -> Unit) : PopupWindow(context) {

    /**
     * Stays null until `setData` or a selection supplies a value. While it is null, confirm does
     * nothing.
     */
    private var curBean: T? = null
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_for_picker, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = false
        view.findViewById<View>(R.id.v_trans).setOnClick { dismiss() }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClick { dismiss() }
        // With no current choice, confirm neither calls back nor closes the popup.
        view.findViewById<TextView>(R.id.tv_sure).setOnClick { curBean?.let {
            callback(it)
            dismiss()
        } }
        // The value returned by `setData` becomes the first selection, so confirming without
        // scrolling can still deliver an item.
        curBean = view.findViewById<MyPickerView<T>>(R.id.my_picker).setData(list.toMutableList())
        view.findViewById<MyPickerView<T>>(R.id.my_picker).setOnSelectListener { curBean = it }
        contentView = view
    }
}
