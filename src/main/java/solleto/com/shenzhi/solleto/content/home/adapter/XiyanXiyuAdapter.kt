/*
 * Lists two kinds of material, XiyanXiyuSub and EloquenceSub, in one adapter. Each row shows a
 * title and create_time_text, and a tap starts XiyanXiyuDetailActivity with that item's type and
 * id. The adapter starts the screen itself rather than taking a click callback.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.faceexam.XiyanXiyuDetailActivity
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.response.XiyanXiyuRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/** Text materials: title and date; a tap opens the detail with the item's type as "cate" and its "id". */
class XiyanXiyuAdapter<T>(val list: List<T>) : RecyclerView.Adapter<XiyanXiyuAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_material_title)
        val tvTime: TextView = v.findViewById(R.id.tv_material_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_xiyan_xiyu, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Both branches fill the same two views and yield a Pair, which is destructured into cate
        // and id for the click.
        val (cate, id) = when (val item = list[position]) {
            is XiyanXiyuRsp.XiyanXiyuSub -> {
                holder.tvTitle.text = item.title
                holder.tvTime.text = item.create_time_text
                item.type to item.id
            }
            is EloquenceRsp.EloquenceSub -> {
                holder.tvTitle.text = item.title
                holder.tvTime.text = item.create_time_text
                item.type to item.id
            }
            else -> return
        }
        holder.itemView.setOnClick {
            // The context comes from the row's view, since this adapter keeps none of its own.
            val context = holder.itemView.context
            val intent = Intent(context, XiyanXiyuDetailActivity::class.java)
            // Puts cate and id into the intent under exactly those two keys.
            IntentHelper.fillIntentArguments(intent, arrayOf("cate" to cate, "id" to id))
            context.startActivity(intent)
        }
    }
}
