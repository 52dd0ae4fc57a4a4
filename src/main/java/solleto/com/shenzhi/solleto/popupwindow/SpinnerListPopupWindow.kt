/*
 * Shows a dropdown list of any type T, myWidth pixels wide and as tall as its content, built from
 * a vertical RecyclerView with SimpleAdapter. Picking a row closes the popup and then hands the
 * chosen item to callback.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

class SpinnerListPopupWindow<T>(val context: Context, val list:List<T>, val myWidth:Int, val callback: (T) -> Unit) :
    PopupWindow(context) {


    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.simple_recyclerview, null)
        width = myWidth
        height = WindowManager.LayoutParams.WRAP_CONTENT

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        contentView.findViewById<RecyclerView>(R.id.rv_simple).adapter =
            SimpleAdapter(context, list
            ) {
                // Dismissing comes first, so callback runs with the dropdown already closed.
                dismiss()
                callback(it)
            }
        contentView.findViewById<RecyclerView>(R.id.rv_simple).layoutManager = LinearLayoutManager(context)

        // Touches outside the list go to this popup, so tapping beside it can close it. This works
        // together with the background set above.
        isOutsideTouchable = true

        setContentView(contentView)
    }
}
