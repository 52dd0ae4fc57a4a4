/*
 * Binds teaching-aid summaries to icon-and-name rows and turns a tap into navigation. The adapter
 * has no callbacks and starts the detail screen directly. Both inflation and the click use the
 * view's own context, so the constructor needs no Context.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.TeachingBookRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/** Teaching-aid rows; a tap opens TeachingBookDetailAty with the id as the String extra bookId. */
class TeachingBookAdapter(val list: List<TeachingBookRsp.TeachingBookSub>) :
    RecyclerView.Adapter<TeachingBookAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_teaching_book, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.ivImg.load(bean.icon)
        holder.tvName.text = bean.name
        holder.itemView.setOnClick {
            val context = it.context
            // The numeric id is converted to a String because the detail screen is given bookId as
            // a String extra. A raw number would put an extra of a different type under the same
            // key, and reading it with getStringExtra would then give null.
            context.startActivity(Intent(context, TeachingBookDetailAty::class.java).putExtra("bookId", bean.id.toString()))
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImg: ImageView = view.findViewById(R.id.iv_teaching_img)
        val tvName: TextView = view.findViewById(R.id.tv_teaching_name)
    }
}
