/*
 * Shows a full-width multi-select popup of CateRsp categories in a three-column grid. Each item's
 * selection lives in its own isChecked flag, so the adapter only redraws what the flags say.
 * Tapping an item toggles its flag, reset clears all flags, and confirm sends the checked items to
 * sureBack and closes the popup. setCheck sets the flags from a comma-separated id string.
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
import solleto.com.shenzhi.solleto.response.CateRsp

/**
 * 类别
 */
class FilterTypeWindow(val context: Activity, val list: List<CateRsp>,val sureBack:(list:List<CateRsp>) -> Unit) :
    PopupWindow(context) {

    /**
     * Nullable var so the click lambda built in init can refer to it; the lambda only runs after
     * the assignment has finished.
     */
    private var adapter: ChooseAdapter<CateRsp>? = null

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.window_filter_type, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        adapter = ChooseAdapter(context, list) {
            // The flag is changed on the caller's own CateRsp objects, so selections stay after
            // dismiss and are visible to whoever owns list.
            list[it].isChecked=!list[it].isChecked
            adapter?.notifyItemChanged(it)
        }
        view.findViewById<RecyclerView>(R.id.rv_types).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rv_types).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<Button>(R.id.bt_reset).setOnClickListener { resetChecks(it)}
        view.findViewById<Button>(R.id.bt_sure).setOnClickListener { confirmSelection(it) }
        view.findViewById<View>(R.id.view_trans).setOnClickListener { dismissOnClick(it) }
        contentView = view
    }

    private fun resetChecks(view: View) {
        for (item in list){
            item.isChecked=false
        }
        adapter?.notifyDataSetChanged()
    }

    private fun confirmSelection(view: View) {
        // Keeps list order; if nothing is checked, sureBack receives an empty list.
        sureBack(list.filter { it.isChecked })
        dismiss()
    }


    private fun dismissOnClick(view: View) {
        dismiss()
    }

    fun setCheck(mainIds: String) {
        try {
            // Example: "3,7" gives ids ["3","7"], so items with id 3 or 7 are checked and all
            // others unchecked. Pieces are not trimmed, so "3, 7" would not match id 7.
            val ids= mainIds.split(",")
            list.forEach { it.isChecked= ids.contains(it.id.toString())}
            adapter?.notifyDataSetChanged()
        } catch (e:Exception){
        }
    }

}
