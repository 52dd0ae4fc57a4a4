/*
 * Shows an article's recommended courses as item_simple_lesson rows from a fixed list. Each bind
 * loads the course icon through the project's load helper and writes the name and price. It sets a
 * tap through setOnClick that opens ClassesDetailAty with the course id as the "classId" extra,
 * built by IntentHelper.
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
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The courses an article recommends; a tap opens the course ("classId"). */
class RecommendLessonAdapter(val context: Context, val list: List<ArticleDetailRsp.RecommendLesson>) :
    RecyclerView.Adapter<RecommendLessonAdapter.Holder>() {
    /**
     * Looks up the image, name and price views once per inflated row.
     */
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val ivLesson: ImageView = v.findViewById(R.id.iv_lesson)
        val tvName: TextView = v.findViewById(R.id.tv_lesson_name)
        val tvPrice: TextView = v.findViewById(R.id.tv_lesson_price)
    }

    /**
     * Inflates with the adapter's context and leaves attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_simple_lesson, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.ivLesson.load(item.icon, 5)
        holder.tvName.text = item.name
        // The price is shown after a ¥ sign, exactly as the item holds it.
        holder.tvPrice.text = "¥${item.price}"
        holder.itemView.setOnClick {
            val intent = Intent(context, ClassesDetailAty::class.java)
            // The id is turned into a String before it goes into the "classId" extra.
            context.startActivity(IntentHelper.fillIntentArguments(intent, arrayOf("classId" to item.id.toString())))
        }
    }
}
