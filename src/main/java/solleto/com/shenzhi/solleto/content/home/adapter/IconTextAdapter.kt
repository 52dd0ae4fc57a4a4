/*
 * Shows items of any type T in one grid, filling the icon and name only for HomeRsp.Model entries,
 * and passes whichever item was tapped back to click.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The icon grid of the home page: an icon over its name; a tap hands the item back. */
class IconTextAdapter<T>(
    val context: Context,
    val list: List<T>,
    val click: (T) -> Unit
) : RecyclerView.Adapter<IconTextAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val ivIcon: ImageView = v.findViewById(R.id.iv_icon)
        val tvName: TextView = v.findViewById(R.id.tv_icon_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_icon_text, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        // Items that are not HomeRsp.Model get no icon or name set here, so their cells keep what
        // the layout or an earlier bind left in them.
        if (item is HomeRsp.Model) {
            holder.ivIcon.load(item.icon)
            holder.tvName.text = item.name
        }
        // Every item gets the click whatever its type, and it reaches the caller typed as T.
        holder.itemView.setOnClick { click(item) }
    }
}
