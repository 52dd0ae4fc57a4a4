/*
 * Binds each subject to an image and a name and forwards the tapped subject to click. Unlike the
 * other home adapters here, it takes no Context and inflates with the parent's.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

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

/** The subject strip of the home page. */
class SubjectAdapter(
    val list: List<HomeRsp.Subject>,
    val click: (HomeRsp.Subject) -> Unit
) : RecyclerView.Adapter<SubjectAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val ivSubject: ImageView = v.findViewById(R.id.iv_subject)
        val tvName: TextView = v.findViewById(R.id.tv_subject_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_subject, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        // The image goes through the shared load helper with the extra argument 5, as the lesson
        // rows also do.
        holder.ivSubject.load(item.icon, 5)
        holder.tvName.text = item.name
        // The tapped subject is passed back as is; what happens next is up to the caller.
        holder.itemView.setOnClick { click(item) }
    }
}
