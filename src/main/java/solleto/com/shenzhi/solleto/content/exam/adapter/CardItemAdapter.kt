/*
 * Adapter for an answer-sheet grid that turns each list item into one inflated cell. The cell's
 * label, text color and background are chosen from the item's runtime type and its answer fields.
 * The list is only read by position, and a tap on a cell passes that position to the caller's
 * callback.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * T has no bound, so the styling depends on runtime type checks in onBindViewHolder rather than on
 * the type parameter.
 */
class CardItemAdapter<T>(
    val context: Context,
    val list: List<T>,
    val itemClick: (position: Int) -> Unit
) : RecyclerView.Adapter<CardItemAdapter.CardHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        // Passing parent with attachToRoot false applies the layout's params while leaving the
        // attaching to RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_for_answer_sheet, parent, false)
        return CardHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Default label is the 1-based index; some item types replace it with their own key below
        holder.tvText.text = (position + 1).toString()
        when (val item = list[position]) {
            is SpecialExamAnswerReq -> {
                // Any is_right other than 3 gets white text on bg_3c7bfc_r25, and exactly 3 gets
                // color_333333 on bg_fff_c6c8ce_r25.
                holder.tvText.setTextColor(ContextCompat.getColor(context, if (item.is_right != 3) R.color.color_white else R.color.color_333333))
                holder.tvText.setBackgroundResource(if (item.is_right != 3) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
            }

            is ExamingRsp.Exam -> {
                holder.tvText.text = "${item.key}"
                // A null or empty user_answer gives color_333333 text on bg_fff_c6c8ce_r25, and
                // any answer text switches to white on bg_3c7bfc_r25.
                holder.tvText.setTextColor(ContextCompat.getColor(context, if (item.user_answer.isNullOrEmpty()) R.color.color_333333 else R.color.color_white))
                holder.tvText.setBackgroundResource(if (item.user_answer.isNullOrEmpty()) R.drawable.bg_fff_c6c8ce_r25 else R.drawable.bg_3c7bfc_r25)
            }

            is ExamResultRsp.ResultData -> {
                holder.tvText.setTextColor(ContextCompat.getColor(context, if (item.user_answer.isNullOrEmpty()) R.color.color_333333 else R.color.color_white))
                // The background follows is_right while the text color follows user_answer, so
                // is_right 2 with an empty answer gives color_333333 text on bg_ff4e4e_r25.
                holder.tvText.setBackgroundResource(
                    when (item.is_right) {
                        1 -> R.drawable.bg_3c7bfc_r25
                        2 -> R.drawable.bg_ff4e4e_r25
                        else -> R.drawable.bg_fff_c6c8ce_r25
                    }
                )
            }

            is ExamResultRsp.ResultData.Result -> {
                // The nested Result shows its tkey instead of the index but is styled the same way
                // as ResultData.
                holder.tvText.text = "${item.tkey}"
                holder.tvText.setTextColor(ContextCompat.getColor(context, if (item.user_answer.isNullOrEmpty()) R.color.color_333333 else R.color.color_white))
                holder.tvText.setBackgroundResource(
                    when (item.is_right) {
                        1 -> R.drawable.bg_3c7bfc_r25
                        2 -> R.drawable.bg_ff4e4e_r25
                        else -> R.drawable.bg_fff_c6c8ce_r25
                    }
                )
            }
        }
        // The listener is replaced on every bind, so the position it captures matches the latest
        // bind.
        holder.tvText.setOnClick {
            itemClick(position)
        }
    }

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvText: TextView = view.findViewById(R.id.tv_index)
    }
}
