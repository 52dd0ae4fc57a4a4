/*
 * Lists a course's materials and shows each row's download progress from a map keyed by position.
 * The host's onLoad starts a download. Progress comes back through updateProgress, which updates
 * the map and rebinds only that row.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.Handout
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * A course's materials; a tap hands the row's position to [onLoad], which downloads it. A row
 * being downloaded shows its percent ([updateProgress]; -1 ends it).
 */
class LessonResourceAdapter(val context: Context, val list: List<Handout>, val onLoad: (Int) -> Unit) :
    RecyclerView.Adapter<LessonResourceAdapter.Holder>() {
    /**
     * The map is keyed by adapter position, so its entries describe rows, not materials. A row
     * with no entry shows the plain 下载 label.
     */
    private val progress = HashMap<Int, Int>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_res_name)
        val tvLoad: TextView = view.findViewById(R.id.tv_res_load)
    }

    fun updateProgress(pos: Int, percent: Int) {
        // Any negative percent removes the entry and returns the row to 下载. For example,
        // updateProgress(2, 40) shows 下载中40% on row 2, and a later updateProgress(2, -1) restores
        // 下载.
        if (percent < 0) progress.remove(pos) else progress[pos] = percent
        notifyItemChanged(pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_lesson_resource, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvName.text = list[position].name
        holder.tvLoad.text = progress[position]?.let { "下载中$it%" } ?: "下载"
        holder.itemView.setOnClick { onLoad(position) }
    }

    override fun getItemCount() = list.size
}
