/*
 * Shows each file name as an item_pdf row and hands both taps back to the host as an index into
 * list. The adapter itself opens and deletes nothing, so the host owns the list and its refresh.
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

/** Downloaded files by name: a tap opens the file, the bin asks to delete it. */
class PdfAdapter(
    val act: Activity,
    val list: List<String>,
    val open: (Int) -> Unit,
    val delete: (Int) -> Unit
) : RecyclerView.Adapter<PdfAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_file_name)
        val delete: ImageView = view.findViewById(R.id.iv_delete_file)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(act).inflate(R.layout.item_pdf, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = list[position]
        // adapterPosition is read at tap time rather than captured from position, so the index
        // stays right after rows above are removed. It is -1 (NO_POSITION) while the row is
        // detached or waiting for layout.
        holder.itemView.setOnClickListener { open(holder.adapterPosition) }
        holder.delete.setOnClickListener { delete(holder.adapterPosition) }
    }

    override fun getItemCount() = list.size
}
