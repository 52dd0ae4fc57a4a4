/*
 * Reuses the item_my_lesson row layout to list ClassesRsp.Item courses. Icon and name come from
 * the item, and the third text, which is the progress field in that layout, is fixed to the
 * members-free label on every row. A tap starts ClassesDetailAty with the course id as a String
 * under "classId".
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.utils.load

/** The VIP courses of the VIP zone; a row opens the course detail. */
class VipLessonContentAdapter(val context: Context, val list: List<ClassesRsp.Item>) :
    RecyclerView.Adapter<VipLessonContentAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_lesson_icon)
        val name: TextView = view.findViewById(R.id.tv_lesson_name)
        /**
         * Named price here, but it is bound to tv_lesson_progress, the id the shared row layout
         * gives its third text.
         */
        val price: TextView = view.findViewById(R.id.tv_lesson_progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_my_lesson, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.icon.load(item.icon)
        holder.name.text = item.name
        // This label is the same for every item; no price field of the item is read.
        holder.price.text = "会员免费"
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ClassesDetailAty::class.java)
            intent.putExtra("classId", item.id.toString())
            context.startActivity(intent)
        }
    }

    override fun getItemCount() = list.size
}
