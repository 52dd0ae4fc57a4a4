package solleto.com.shenzhi.solleto.popupwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

/**
 * Drop-down of the found-tab filters: [type] 1 lists the sort orders (默认/最热/最新), 2 the sign-up
 * states; [checkedPos] is the current one, shown marked. A pick hands its index to [callBack].
 */
class SortOrStateWindow(context: Activity, type: Int, checkedPos: Int, val callBack: (Int) -> Unit) :
    PopupWindow(context) {
    init {
        val items = if (type == 1) listOf("默认排序", "最热", "最新") else listOf("即将报名", "正在报名", "结束报名")
        val view = LayoutInflater.from(context).inflate(R.layout.window_sort_or_state, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        val rv = view.findViewById<RecyclerView>(R.id.rv_simple)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = SimpleAdapter(context, items.mapIndexed { i, s -> if (i == checkedPos) "✓ $s" else s }) {
            dismiss()
            callBack(items.indexOf(it.removePrefix("✓ ")))
        }
        view.findViewById<View>(R.id.view_trans).setOnClickListener { dismiss() }
        contentView = view
    }
}
