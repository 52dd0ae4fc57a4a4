// Stand-in for the replay UI's outline points list (com.baijiayun.videoplayer.ui.component.roomoutline),
// not served: a row per point, the selected one marked.
package com.baijiayun.videoplayer.ui.component.roomoutline

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean

class PPTListAdapter(private val context: Context, private val points: List<RoomOutlineBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ((View, Int) -> Unit)? = null
    var selected = -1
        private set

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        this.listener = listener
    }

    fun updateSelectedItem(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun getItemCount() = points.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = points[position].title
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener { listener?.invoke(it, holder.adapterPosition) }
    }
}
