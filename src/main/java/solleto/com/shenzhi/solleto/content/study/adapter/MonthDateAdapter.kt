package solleto.com.shenzhi.solleto.content.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.StudyDateRsp

/** One month of the study calendar: its key "year-month" (month zero-based) and its cells, blanks first. */
data class MonthData(val date: String) {
    val dates = ArrayList<StudyDateRsp>()
}

/**
 * The study calendar's month pager: one seven-column grid per month. A blank cell (an empty
 * StudyDateRsp) shows nothing and can't be tapped; a tap on a date reports it and its index in
 * the month's cells.
 */
class MonthDateAdapter(
    val context: Context,
    val list: List<MonthData>,
    val onClick: (StudyDateRsp, Int) -> Unit
) : RecyclerView.Adapter<MonthDateAdapter.MonthHolder>() {

    class MonthHolder(val grid: RecyclerView) : RecyclerView.ViewHolder(grid)

    class CellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDay: TextView = view.findViewById(R.id.tv_day)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
        val grid = RecyclerView(context)
        grid.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        grid.layoutManager = GridLayoutManager(context, 7)
        return MonthHolder(grid)
    }

    override fun onBindViewHolder(holder: MonthHolder, position: Int) {
        val dates = list[position].dates
        holder.grid.adapter = object : RecyclerView.Adapter<CellHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_study_date, parent, false)
                view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                view.findViewById<View>(R.id.tv_week).visibility = View.GONE
                return CellHolder(view)
            }

            override fun onBindViewHolder(cell: CellHolder, index: Int) {
                val rsp = dates[index]
                cell.tvDay.text = rsp.formatted_date.substringAfterLast('-').trimStart('0')
                cell.tvDay.isSelected = rsp.check
                cell.itemView.setOnClickListener(
                    if (rsp.formatted_date.isEmpty()) null else View.OnClickListener { onClick(rsp, index) }
                )
            }

            override fun getItemCount() = dates.size
        }
    }

    override fun getItemCount() = list.size
}
