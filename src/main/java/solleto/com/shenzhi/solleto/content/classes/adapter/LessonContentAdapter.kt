/*
 * Shows course rows in a fragment-hosted list and routes a tap by course type. The host owns the
 * list, but refreshes it through setNewData, which replaces the contents in place and rebinds
 * every row. Each bind builds a new keyword strip for the course. Detail screens are started
 * through the fragment rather than through a context.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.content.classes.GroupClassDetailAty
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Course rows (icon, name, keywords, price, sales); a tap opens the course's detail, or the
 * bundle's (type 2), with "classId".
 */
class LessonContentAdapter(val fragment: Fragment, val list: MutableList<ClassesRsp.Item>) :
    RecyclerView.Adapter<LessonContentAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_lesson_icon)
        val tvName: TextView = view.findViewById(R.id.tv_lesson_name)
        val rvKeywords: RecyclerView = view.findViewById(R.id.rv_keywords)
        val tvPrice: TextView = view.findViewById(R.id.tv_lesson_price)
        val tvSold: TextView = view.findViewById(R.id.tv_sold_count)
    }

    /**
     * The same MutableList is cleared and refilled, so the list the host passed stays the backing
     * list. Because clear runs before addAll, data must not be that backing list itself, or the
     * result is empty.
     */
    fun setNewData(data: List<ClassesRsp.Item>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_content, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        val context = holder.itemView.context
        holder.ivIcon.load(item.icon, 5)
        holder.tvName.text = item.name
        // A new KeywordAdapter and layout manager are set on every bind, so a recycled row never
        // keeps the previous course's chips.
        holder.rvKeywords.adapter = KeywordAdapter(item.seo_keyword_text)
        holder.rvKeywords.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The price string is parsed first, and the isEmpty extension on the resulting Double?
        // decides between showing 免费 and showing the original string with a ￥ prefix.
        holder.tvPrice.text = if (item.price.toDoubleOrNull().isEmpty()) "免费" else "￥${item.price}"
        holder.tvSold.text = "${item.sales}人购买"
        holder.itemView.setOnClick {
            // Any type other than 2 opens the single-course screen.
            val target = if (item.type == 2) GroupClassDetailAty::class.java else ClassesDetailAty::class.java
            // Launching through fragment.startActivity requires the fragment to still be attached
            // when the row is tapped.
            fragment.startActivity(Intent(context, target).putExtra("classId", item.id.toString()))
        }
    }

    override fun getItemCount() = list.size
}
