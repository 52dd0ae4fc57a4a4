/*
 * Shows a full-width popup that lists the given items in a three-column grid, under a heading
 * taken from str. Tapping an item passes that item to sureBack and then closes the popup. Tapping
 * the view_trans area closes it without a choice. setNewData gives the adapter a fresh list while
 * the popup stays alive.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.ChooseAdapter

class FilterCityWindow<T>(val context: Activity, val str: String, val list: List<T>, val sureBack: (item: T) -> Unit) :
    PopupWindow(context) {
    private val adapter: ChooseAdapter<T>

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.window_filter_city, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<TextView>(R.id.tv_mtop).text = str
        // The click lambda gets a position, which is looked up in list so that the caller receives
        // the item itself rather than an index.
        adapter = ChooseAdapter(context, list, false) {
            sureBack(list[it])
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rv_cities).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rv_cities).layoutManager = GridLayoutManager(context, 3)
        // A tap here dismisses the popup without calling sureBack.
        view.findViewById<View>(R.id.view_trans).setOnClickListener { dismissOnClick(it) }
        contentView = view
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    fun setNewData(list: List<T>) {
        adapter.setNewData(list)
    }
}
