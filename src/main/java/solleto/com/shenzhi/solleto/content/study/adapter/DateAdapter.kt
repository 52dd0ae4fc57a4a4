/*
 * Binds each StudyDateRsp into an item_study_date cell, showing the weekday from getWeekday on
 * formatted_date and the day as the text after its last dash. The check flag drives the selected
 * state of both the cell and the day text. The adapter never changes check, so the host must
 * update the list and rebind after onClick.
 */
package solleto.com.shenzhi.solleto.content.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.StudyDateRsp
import solleto.com.shenzhi.solleto.utils.getWeekday

/** The study tab's date strip: one cell a seventh of the screen wide per date; a tap reports the date and its index. */
class DateAdapter(
    val list: List<StudyDateRsp>,
    val onClick: (StudyDateRsp, Int) -> Unit
) : RecyclerView.Adapter<DateAdapter.DateHolder>() {

    class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvWeek: TextView = view.findViewById(R.id.tv_week)
        val tvDay: TextView = view.findViewById(R.id.tv_day)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_study_date, parent, false)
        // The width is truncated to an integer: a 1080 px wide screen gives cells of 154 px, so
        // seven cells leave 2 px unused.
        view.layoutParams.width = (ScreenUtils.getScreenWidth() / 7.0).toInt()
        return DateHolder(view)
    }

    override fun onBindViewHolder(holder: DateHolder, position: Int) {
        val date = list[position]
        holder.tvWeek.text = date.formatted_date.getWeekday()
        // A formatted_date ending in "-09" shows "09"; the leading zero is kept.
        holder.tvDay.text = date.formatted_date.substringAfterLast('-')
        holder.itemView.isSelected = date.check
        holder.tvDay.isSelected = date.check
        holder.itemView.setOnClickListener { onClick(date, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
