/*
 * Displays a teaching aid's content entries, binding only each entry's name into one text view per
 * row. The rows have no click handling. The list is read at bind time, so changes to the passed
 * list appear only after the host notifies the adapter.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.TeachingBookDetailRsp

/** The contents (units) of a teaching aid, one title a row. */
class BookContentAdapter(val context: Context, val list: List<TeachingBookDetailRsp.Content>) :
    RecyclerView.Adapter<BookContentAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_book_content, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvName.text = list[position].name
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_content_name)
    }
}
