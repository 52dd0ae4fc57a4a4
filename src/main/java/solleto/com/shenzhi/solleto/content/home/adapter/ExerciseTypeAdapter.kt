/*
 * Shows genre chips from a fixed list and marks one as selected by its index. A tap on a different
 * chip moves the mark, rebinds every chip and then reports the genre and its position to click.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The genre chips above the practice tree; the first is chosen at start, a tap chooses another. */
class ExerciseTypeAdapter(
    val context: Context,
    val list: List<SubCateRsp.Genre>,
    val click: (SubCateRsp.Genre, Int) -> Unit
) : RecyclerView.Adapter<ExerciseTypeAdapter.Holder>() {
    /**
     * Holds the index of the selected chip and starts at the first. With an empty list, no chip is
     * marked.
     */
    private var checked = 0

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvType: TextView = v.findViewById(R.id.tv_exercise_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_exercise_type, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvType.text = list[position].name
        // Selected state drives the chip's look, and it is set on every bind so recycled chips
        // stay right.
        holder.tvType.isSelected = position == checked
        holder.itemView.setOnClick {
            // A tap on the chip already chosen does nothing, so click never fires twice for the
            // same genre.
            if (position == checked) return@setOnClick
            checked = position
            // Rebinds every chip so the old one loses its mark and the new one gains it, before
            // the caller is told.
            notifyDataSetChanged()
            click(list[position], position)
        }
    }
}
