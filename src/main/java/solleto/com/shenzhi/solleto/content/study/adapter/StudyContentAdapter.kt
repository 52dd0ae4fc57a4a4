package solleto.com.shenzhi.solleto.content.study.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.DayTimeRsp

/** What was watched on a day: name and minutes (times is in seconds, rounded up as the day total is). */
class StudyContentAdapter(val list: List<DayTimeRsp.WatchLog>) : RecyclerView.Adapter<StudyRowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StudyRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_row, parent, false))

    override fun onBindViewHolder(holder: StudyRowHolder, position: Int) {
        holder.tvName.text = list[position].name
        holder.tvValue.text = "${(list[position].times + 59) / 60}分钟"
    }

    override fun getItemCount() = list.size
}
