/*
 * Generic RecyclerView adapter that draws each item into a single TextView row. The label is
 * chosen by the item's type, with toString as the fallback, so a list of Strings shows as it is. A
 * tap passes the item itself, not its position.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.response.WrongViceRsp

/**
 * One text row per item (a String, a reason's `val`, a category's name); a tap hands the item to
 * [itemClick].
 */
class SimpleAdapter<T>(val context: Context, val list: List<T>, val itemClick: (T) -> Unit) :
    RecyclerView.Adapter<SimpleAdapter.TextHolder>() {

    class TextHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvText: TextView = v.findViewById(R.id.tv_simple_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TextHolder(LayoutInflater.from(context).inflate(R.layout.item_simple_text, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        val item = list[position]
        // RefundReasonRsp.Content is checked before WrongViceRsp, and any other type, String
        // included, falls through to toString.
        holder.tvText.text = when (item) {
            is RefundReasonRsp.Content -> item.`val`
            is WrongViceRsp -> item.name
            else -> item.toString()
        }
        // The listener is set again on every bind, so a recycled row hands on the item it
        // currently shows.
        holder.itemView.setOnClickListener { itemClick(item) }
    }
}
