/*
 * Lists downloadable materials from a fixed list and tracks each row's download state in a
 * position-keyed map. A tap passes the row position to click. The caller reports progress through
 * updateProgress, which stores the value and rebinds that one row.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Downloadable materials: a tap hands the row's position back to start its download;
 * [updateProgress] shows the percentage while it runs and -1 when it is done.
 */
class EloquenceAdapter(
    val context: Context,
    val list: List<EloquenceRsp.EloquenceSub>,
    val click: (Int) -> Unit
) : RecyclerView.Adapter<EloquenceAdapter.Holder>() {
    /**
     * Maps a position to its state: no entry means not started, -1 means done and any other value
     * is a percentage. Entries follow positions, not items.
     */
    private val progress = HashMap<Int, Int>()

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_material_title)
        val tvLoad: TextView = v.findViewById(R.id.tv_material_load)
    }

    fun updateProgress(position: Int, p: Int) {
        // Only the changed row is rebound, so other rows keep their text.
        progress[position] = p
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_eloquence, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvTitle.text = list[position].title
        // A stored 35 shows "35%", and -1 shows "已下载".
        holder.tvLoad.text = when (val p = progress[position]) {
            null -> "下载"
            -1 -> "已下载"
            else -> "$p%"
        }
        // The position is captured at bind time and handed back on tap.
        holder.itemView.setOnClick { click(position) }
    }
}
