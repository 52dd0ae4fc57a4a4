/*
 * Fills a RecyclerView with sub-category rows for notes or for collected questions, picking labels
 * and click extras by each element's runtime type. Tapping a row opens ShowQuestionsActivity with
 * type, list_id and sub_id extras added through IntentHelper.
 */
package solleto.com.shenzhi.solleto.content.person.mynote

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.CollectQuesItemRsp
import solleto.com.shenzhi.solleto.response.MyNoteRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * T is unchecked: only the two response item types tested in onBindViewHolder produce a bound row,
 * and any other element leaves the recycled views as they were.
 */
class QuestionNoteSubAdapter<T>(val context: Context, val list: List<T>) : RecyclerView.Adapter<QuestionNoteSubAdapter.SubRecordHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubRecordHolder =
            SubRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_question_note_sub, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SubRecordHolder, position: Int) {
        val o = list[position]
        if (o is MyNoteRsp.Answer.AnswerItem) {
            holder.typeName.text = o.sub_name
            // The string template matters because passing an Int to setText would be read as a
            // string resource id.
            holder.tvNum.text = "${o.num}"
            holder.itemView.setOnClick {
                // Note rows send no isFrom extra, unlike collection rows.
                val pairs = arrayOf<Pair<String, Any?>>(
                        "type" to o.type,
                        "list_id" to o.list_id,
                        "sub_id" to (o.sub_id ?: ""))
                val intent = Intent(context, ShowQuestionsActivity::class.java)
                IntentHelper.putExtras(intent, pairs)
                context.startActivity(intent)
            }
        } else if (o is CollectQuesItemRsp.CollectQuesSubItem) {
            holder.typeName.text = o.sub_text
            holder.tvNum.text = "${o.count}"
            // Only this branch switches between the note and collect caption views.
            holder.tv_for_collect.show()
            holder.tv_for_note.hide()
            holder.itemView.setOnClick {
                // sub_id goes through toString(), so this extra is also sent as a String.
                val pairs = arrayOf<Pair<String, Any?>>(
                        "isFrom" to 2, // 是否是我的收藏
                        "type" to o.type,
                        "list_id" to o.list_id,
                        "sub_id" to o.sub_id.toString())
                val intent = Intent(context, ShowQuestionsActivity::class.java)
                IntentHelper.putExtras(intent, pairs)
                context.startActivity(intent)
            }
        }

    }

    /**
     * Looks up the row's four TextViews once per inflated view, so binding reuses them.
     */
    class SubRecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        var typeName = view.findViewById<TextView>(R.id.tv_sub_name)
        var tvNum = view.findViewById<TextView>(R.id.tv_note_num)
        var tv_for_note = view.findViewById<TextView>(R.id.tv_for_note)
        var tv_for_collect = view.findViewById<TextView>(R.id.tv_for_collect)
    }
}
