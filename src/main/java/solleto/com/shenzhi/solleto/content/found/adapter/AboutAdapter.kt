/*
 * A RecyclerView adapter that shows a list of related entries, each as one line of text. It fills
 * rows only for ArticleDetailRsp.About and ArticleDetailRsp.Extra items and leaves other item
 * types unbound. About rows use dark text, and tapping one starts a detail activity whose target
 * depends on the item's article_cate_id. Extra rows use blue text and pass the tap to the caller's
 * callback.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.ArticleDetailActivity
import solleto.com.shenzhi.solleto.content.found.DynamicDetailActivity
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * The list is read by position on every bind. The callback is optional and is used only for Extra
 * rows, so with a null callback tapping an Extra row does nothing.
 */
class AboutAdapter<T>(val list: List<T>, val click: ((T) -> Unit)? = null) :
    RecyclerView.Adapter<AboutAdapter.AboutHolder>() {
    override fun onBindViewHolder(holder: AboutHolder, position: Int) {
        val target = list[position]
        if (target is ArticleDetailRsp.About) {
            holder.tvName.run {
                text = target.title
                setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_333333))
            }
            holder.itemView.setOnClick {
                // Only category 8 opens ArticleDetailActivity, with just the id: for example, id
                // 42 puts "id" = "42" into the intent.
                if (target.article_cate_id == 8) {//跳转文章
                    val context = holder.itemView.context
                    val intent = Intent(context, ArticleDetailActivity::class.java)
                    IntentHelper.fillArguments(
                        intent,
                        arrayOf(
                            Pair(
                                "id",
                                target.id.toString()
                            )
                        )
                    )
                    context.startActivity(intent)
                } else {//跳转动态（注意：id和title此处一定要都传）
                    val context = holder.itemView.context
                    val intent = Intent(context, DynamicDetailActivity::class.java)
                    // The "title" extra carries the category id as a string, not the title text:
                    // article_cate_id 3 gives "title" = "3".
                    IntentHelper.fillArguments(
                        intent,
                        arrayOf(
                            Pair(
                                "id",
                                target.id.toString()
                            ), Pair("title", target.article_cate_id.toString())
                        )
                    )
                    context.startActivity(intent)
                }
            }
        } else if (target is ArticleDetailRsp.Extra) {//拓展
            holder.tvName.run {
                text = target.name
                setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_3c7bfc))
            }
            holder.itemView.setOnClick {
                // The callback gets the item as T, which is the same object the caller put in the
                // list.
                click?.invoke(target)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutHolder {
        return AboutHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_for_about_article,
                parent,
                false
            )
        )
    }

    /**
     * The count covers every list item, including items whose type this adapter never fills in.
     */
    override fun getItemCount() = list.size

    class AboutHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is looked up once per holder and reused whenever the holder is rebound.
         */
        var tvName = view.findViewById<TextView>(R.id.tv_about_name)
    }
}
