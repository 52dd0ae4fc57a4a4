/*
 * Shows past-paper articles in the shared ArticleHolder rows. A tap builds an Intent for
 * DynamicDetailActivity, fills its extras through IntentHelper and starts it from the row's own
 * context.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.content.found.DynamicDetailActivity
import solleto.com.shenzhi.solleto.response.ArticleRsp

/** Found tab past papers (type 4): a row opens the dynamic detail as the other article tabs do. */
class ExamLastpaperAdapter(val list: List<ArticleRsp.ArticleItem>) : RecyclerView.Adapter<ArticleHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArticleHolder.create(parent)

    override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // The adapter holds no context, so the tapped row's context starts the activity.
            val context = holder.itemView.context
            val intent = Intent(context, DynamicDetailActivity::class.java)
            // The id goes as a String, and "title" carries "4", the past-paper type named in the
            // class comment.
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to "${item.id}", "title" to "4"))
            context.startActivity(intent)
        }
    }

    override fun getItemCount() = list.size
}
