/*
 * Drop-down grid of textbook versions, three per row. The check state lives in the isCheck flags
 * of the list's own items, so passing the same list again keeps earlier picks. Reset clears every
 * flag and redraws. Confirm passes the checked subset, in list order, and closes the window.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.ChooseAdapter
import solleto.com.shenzhi.solleto.response.TeachingBookVersionRsp

/**
 * 教材版本: multi-select (the rows toggle isCheck); 确定 hands the checked versions to [sureBack].
 */
class FilterVersionsWindow(context: Activity, val list: List<TeachingBookVersionRsp>, val sureBack: (List<TeachingBookVersionRsp>) -> Unit) :
    PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_filter_type, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The adapter's click callback does nothing here; the check state is read from the items
        // only when confirm is pressed.
        val adapter = ChooseAdapter(context, list) {}
        view.findViewById<RecyclerView>(R.id.rv_types).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rv_types).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<Button>(R.id.bt_reset).setOnClickListener {
            list.forEach { it.isCheck = false }
            adapter.notifyDataSetChanged()
        }
        view.findViewById<Button>(R.id.bt_sure).setOnClickListener {
            // With nothing checked, an empty list is still passed on before the window closes.
            sureBack(list.filter { it.isCheck })
            dismiss()
        }
        view.findViewById<View>(R.id.view_trans).setOnClickListener { dismiss() }
        contentView = view
    }
}
