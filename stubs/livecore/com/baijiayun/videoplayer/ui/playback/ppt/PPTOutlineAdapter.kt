// Stand-in for the replay UI's outline list (com.baijiayun.videoplayer.ui.playback.ppt), not served:
// a row per outline entry (with its time when showTime), the one being played marked; a tap seeks
// to the entry.
package com.baijiayun.videoplayer.ui.playback.ppt

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.videoplayer.bean.TripartiteScreen

class PPTOutlineAdapter(private val showTime: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var entries: List<TripartiteScreen.Content> = emptyList()
    private var listener: ((Int) -> Unit)? = null
    /** Index of the entry being played, -1 for none. */
    var checked = -1
        private set

    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setData(screen: TripartiteScreen) {
        entries = screen.txt.content
        notifyDataSetChanged()
    }

    /** Marks the last entry at or before the playing time (s). */
    fun setChecked(time: Int) {
        val index = entries.indexOfLast { it.time <= time }
        if (index != checked) {
            checked = index
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entry = entries[position]
        val time = if (showTime) String.format("%02d:%02d ", entry.time / 60, entry.time % 60) else ""
        (holder.itemView as TextView).text = time + entry.text
        holder.itemView.isSelected = position == checked
        holder.itemView.setOnClickListener { listener?.invoke(entry.time) }
    }
}
