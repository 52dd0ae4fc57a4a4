/*
 * Shows answer-sheet sections, each a LastPaperExamRsp.Content or an ExamResultRsp.ResultData, as
 * rows holding a heading and a nested six-column grid of question cells from CardItemAdapter. A
 * tap in a nested grid reaches itemClick as the section's row position together with the question
 * index inside that section. Items of any other type are not bound.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp

class LastPaperCardItemAdapter<T>(val context: Context, val quesList: List<T>, val itemClick: (position: Int, quesPos: Int) -> Unit): RecyclerView.Adapter<LastPaperCardItemAdapter.CardHolder>() {
    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val data = quesList[position]
        when (data) {
            is LastPaperExamRsp.Content -> {
                holder.tvResult.visibility = View.GONE
                // The heading is the section title followed by the number of entries in answer.
                holder.tvText.text = data.title + " 共" + data.answer.size + "题"
                // The lambda captures this row's position, so the outer index is paired with the
                // cell index that CardItemAdapter reports.
                holder.rvItems.adapter = CardItemAdapter(context, data.answer, itemClick = { i ->
                    itemClick.invoke(position, i)
                })
                holder.rvItems.layoutManager = GridLayoutManager(context, 6)
            }

            is ExamResultRsp.ResultData -> {
                holder.tvText.text = data.genre
                // Percentage of correct answers, 0 when there are no questions
                holder.tvResult.text = "共" + data.count + "题，" + "答对" + data.rightCount + "题，" + "正确率" + (if (data.count == 0) 0 else data.rightCount * 100 / data.count) + '%'
                holder.rvItems.adapter = CardItemAdapter(context, data.list, itemClick = { i ->
                    itemClick.invoke(position, i)
                })
                holder.rvItems.layoutManager = GridLayoutManager(context, 6)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return CardHolder(LayoutInflater.from(context).inflate(R.layout.item_last_paper_answer_sheet, parent, false))
    }

    override fun getItemCount(): Int {
        return quesList.size
    }

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvText: TextView = view.findViewById(R.id.tv_name)
        var tvResult: TextView = view.findViewById(R.id.tv_result_str)
        var rvItems: RecyclerView = view.findViewById(R.id.rv_items)
    }
}
