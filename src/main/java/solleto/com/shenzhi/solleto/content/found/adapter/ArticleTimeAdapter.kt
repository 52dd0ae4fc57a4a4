/*
 * Shows an article's named dates from a fixed list, one item_article_time row per entry. Holder
 * finds the name and time views once per inflated row, and each bind copies the entry's name and
 * time into them as strings.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp

/** The dates of an article (sign-up, exam ...): one row per name and its time. */
class ArticleTimeAdapter(val list: List<ArticleDetailRsp.ArticleTime>) : RecyclerView.Adapter<ArticleTimeAdapter.Holder>() {
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tv_time_name)
        val tvTime: TextView = v.findViewById(R.id.tv_time_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_article_time, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Both values are shown as given, with no formatting of the time.
        holder.tvName.text = list[position].name
        holder.tvTime.text = list[position].time
    }
}
