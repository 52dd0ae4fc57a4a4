/*
 * Binds exam records to rows of name, score and creation time, and leaves navigation to the host.
 * The host's itemClick chooses which result screen opens, so one adapter can serve several record
 * lists. The only value the adapter passes out is the record id.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.LastPaperExamRecordRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Records of a paper, mock or current-affairs set: name, score and time; a tap hands the record's
 * result id (as the String the result screens read) to itemClick.
 */
class ExamRecordAdapter(
    val context: Context,
    val list: List<LastPaperExamRecordRsp.ExamRecord>,
    val itemClick: (resultId: String) -> Unit
) : RecyclerView.Adapter<ExamRecordAdapter.RecordHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_exam_paper_record, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        val record = list[position]
        holder.tvName.text = record.name
        // The score is shown unchanged after the 得分： label, with no unit or formatting added.
        holder.tvScore.text = "得分：${record.score}"
        holder.tvTime.text = record.create_time
        // The id is converted to a String here, so every host callback receives the same form.
        holder.itemView.setOnClick { itemClick(record.id.toString()) }
    }

    class RecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_record_name)
        val tvScore: TextView = view.findViewById(R.id.tv_record_score)
        val tvTime: TextView = view.findViewById(R.id.tv_record_time)
    }
}
