/*
 * Binds each keyword string to its own chip. LessonContentAdapter creates one of these per course
 * row with a horizontal layout manager, so a course's keywords show as a single scrolling line. An
 * empty list gives an empty strip.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

/** A course's keywords as a row of small chips. */
class KeywordAdapter(val list: List<String>) : RecyclerView.Adapter<KeywordAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvKeyword: TextView = view.findViewById(R.id.tv_keyword)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_keyword, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvKeyword.text = list[position]
    }

    override fun getItemCount() = list.size
}
