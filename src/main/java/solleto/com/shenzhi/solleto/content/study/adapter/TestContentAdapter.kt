/*
 * Declares StudyRowHolder, the two-text holder for item_study_row rows, and uses it to list
 * MyTestRsp.AnswerRe entries as a name and a question count.
 */
package solleto.com.shenzhi.solleto.content.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.MyTestRsp

/**
 * Declared at top level so that StudyContentAdapter can bind the same row, filling tvValue with
 * minutes instead of a count.
 */
class StudyRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvName: TextView = view.findViewById(R.id.tv_name)
    val tvValue: TextView = view.findViewById(R.id.tv_value)
}

/** Questions answered on a day, per kind: name and count. */
class TestContentAdapter(val list: List<MyTestRsp.AnswerRe>) : RecyclerView.Adapter<StudyRowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StudyRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_row, parent, false))

    override fun onBindViewHolder(holder: StudyRowHolder, position: Int) {
        holder.tvName.text = list[position].name
        // num is shown as given with the 题 suffix; for example, 12 becomes 12题.
        holder.tvValue.text = "${list[position].num}题"
    }

    override fun getItemCount() = list.size
}
