/*
 * Shows article items in the shared ArticleHolder rows and leaves navigation to the caller.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.response.ArticleRsp

/** Found tab news and tips: a row hands its item to the caller. */
class ExamDynamicAdapter(
    val list: List<ArticleRsp.ArticleItem>,
    val onClick: (ArticleRsp.ArticleItem) -> Unit
) : RecyclerView.Adapter<ArticleHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArticleHolder.create(parent)

    override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
        // The item bound at this position is captured, and a tap passes that item to onClick.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = list.size
}
