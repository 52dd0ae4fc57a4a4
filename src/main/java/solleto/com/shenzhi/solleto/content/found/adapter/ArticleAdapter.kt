/*
 * Defines ArticleHolder, the article row shared by the found tab's article adapters: it binds
 * title, date and icon, and its create factory inflates item_found_article. ArticleAdapter shows a
 * replaceable list in these rows and opens ArticleDetailActivity for the tapped article.
 * setNewData swaps the list and redraws every row.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.ArticleDetailActivity
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.utils.load

/**
 * Holds the row's three views, looked up once when the row is inflated.
 */
class ArticleHolder(view: View) : RecyclerView.ViewHolder(view) {
    val ivIcon: ImageView = view.findViewById(R.id.iv_article_icon)
    val tvTitle: TextView = view.findViewById(R.id.tv_article_title)
    val tvTime: TextView = view.findViewById(R.id.tv_article_time)

    /** Title, icon and date (update_time, else create_time) of an article row. */
    fun bind(item: ArticleRsp.ArticleItem) {
        tvTitle.text = item.title
        // An empty update_time shows create_time instead.
        tvTime.text = item.update_time.ifEmpty { item.create_time }
        // An empty icon hides the image and skips loading, so a recycled row never shows the
        // previous article's picture.
        ivIcon.visibility = if (item.icon.isEmpty()) View.GONE else View.VISIBLE
        if (item.icon.isNotEmpty()) ivIcon.load(item.icon)
    }

    companion object {
        /**
         * Inflates the row against parent without attaching it, using the parent's context.
         */
        fun create(parent: ViewGroup) =
            ArticleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_found_article, parent, false))
    }
}

/** Found tab notices: a row opens the article detail by id. */
class ArticleAdapter(val context: Context, var list: List<ArticleRsp.ArticleItem>) :
    RecyclerView.Adapter<ArticleHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArticleHolder.create(parent)

    override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
        val item = list[position]
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // The article id is sent as a String extra under "id".
            context.startActivity(Intent(context, ArticleDetailActivity::class.java).putExtra("id", "${item.id}"))
        }
    }

    override fun getItemCount() = list.size

    /** Shows [data] in place of the rows (My collections' articles). */
    fun setNewData(data: List<ArticleRsp.ArticleItem>) {
        // The given list replaces the old one without a copy, and every row is rebound because no
        // per-item change is reported.
        list = data
        notifyDataSetChanged()
    }
}
