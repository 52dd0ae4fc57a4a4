/*
 * Shows a list of exam-record rows of generic type T in a RecyclerView, with every row drawn from
 * the same item layout. When a row is bound, its runtime type is checked against four response
 * classes, and the row's name and its ygg and wgg counts are written into the holder's text views.
 * Two click areas per row then open WrongQuestionListAty with extras built from that item, or show
 * a toast when the count they stand for is not positive. Only those four item types fill in a row.
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.examrecord.WrongQuestionListAty
import solleto.com.shenzhi.solleto.response.AffairsRecordItemRsp
import solleto.com.shenzhi.solleto.response.PaperRecordItemRsp
import solleto.com.shenzhi.solleto.response.RandomRecordItemRsp
import solleto.com.shenzhi.solleto.response.SpecialRecordItemRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * T has no bound, so the type checks in onBindViewHolder decide what each item shows; list is read
 * by index there and by size in getItemCount, so both see the same contents.
 */
class ExamRecordSubAdapter<T>(val context: Context, val list: List<T>) : RecyclerView.Adapter<ExamRecordSubAdapter.SubRecordHolder>() {
    /**
     * Click listeners are set again on every bind, so each lambda captures the item now at this
     * position rather than one from an earlier, recycled use of the holder.
     */
    override fun onBindViewHolder(holder: ExamRecordSubAdapter.SubRecordHolder, position: Int) {
        val type = list[position]
        if (type is SpecialRecordItemRsp.Sub) {
            holder.typeName.text = type.name
            holder.ygg.text = type.ygg.toString()
            holder.wgg.text = type.wgg.toString()
            holder.llYgg.setOnClick {
                // The count is read from the captured item when the click happens; 0 or any
                // negative value shows a toast instead of starting the activity.
                if (type.ygg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    // The ygg branch passes "ifgg" set to 2 and the wgg branch leaves it out; the
                    // other extras match. For example, an item with id 5 and sub_id 3 sends type
                    // 1, result_id 5 and sub_id 3 from both areas, and only the ygg area adds ifgg
                    // 2.
                    IntentHelper.fillIntentArguments(intent, arrayOf("ifgg" to 2, "type" to 1, "result_id" to type.id, "sub_id" to type.sub_id, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有已巩固的问题")
            }
            holder.llWgg.setOnClick {
                if (type.wgg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to 1, "result_id" to type.id, "sub_id" to type.sub_id, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有未巩固的问题")
            }
        } else if (type is RandomRecordItemRsp) {
            holder.typeName.text = type.name
            holder.ygg.text = type.ygg.toString()
            holder.wgg.text = type.wgg.toString()
            holder.llYgg.setOnClick {
                if (type.ygg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    // This type sends its result_id field as "result_id", where the other types
                    // send id, and it always uses type 2.
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to 2, "ifgg" to 2, "result_id" to type.result_id, "sub_id" to type.sub_id, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有已巩固的问题")
            }
            holder.llWgg.setOnClick {
                if (type.wgg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to 2, "result_id" to type.result_id, "sub_id" to type.sub_id, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有未巩固的问题")
            }
        } else if (type is PaperRecordItemRsp) {
            holder.typeName.text = type.name
            holder.ygg.text = type.ygg.toString()
            holder.wgg.text = type.wgg.toString()
            holder.llYgg.setOnClick {
                if (type.ygg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    // Paper records pass their own type field through as "type" instead of a fixed
                    // number, so the value differs from item to item.
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to type.type, "result_id" to type.id, "sub_id" to type.sub_id, "ifgg" to 2, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有已巩固的问题")
            }
            holder.llWgg.setOnClick {
                if (type.wgg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to type.type, "result_id" to type.id, "sub_id" to type.sub_id, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有未巩固的问题")
            }
        } else if (type is AffairsRecordItemRsp.Que) {
            holder.typeName.text = type.name
            holder.ygg.text = type.ygg.toString()
            holder.wgg.text = type.wgg.toString()
            holder.llYgg.setOnClick {
                if (type.ygg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    // Affairs items put ques_id under the "sub_id" key and always use type 9.
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to 9, "result_id" to type.id, "sub_id" to type.ques_id, "ifgg" to 2, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有已巩固的问题")
            }
            holder.llWgg.setOnClick {
                if (type.wgg > 0) {
                    val intent = Intent(context, WrongQuestionListAty::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf("type" to 9, "result_id" to type.id, "sub_id" to type.ques_id, "sub_title" to type.name))
                    context.startActivity(intent)
                } else ToastUtil.showToast(context, "没有未巩固的问题")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamRecordSubAdapter.SubRecordHolder {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // lets the layout params of the item's root be applied.
        return SubRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_exam_record_sub, parent, false))
    }

    /**
     * An empty list gives zero rows, so onBindViewHolder is never called.
     */
    override fun getItemCount(): Int = list.size

    /**
     * Views are looked up once per holder and reused for every item bound to it; each id must
     * exist in item_exam_record_sub, or the lookup gives null and binding fails.
     */
    class SubRecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        var typeName = view.findViewById<TextView>(R.id.tv_sub_name)
        var ygg = view.findViewById<TextView>(R.id.tv_ygg)
        var wgg = view.findViewById<TextView>(R.id.tv_wgg)
        var llYgg = view.findViewById<LinearLayout>(R.id.ll_ygg)
        var llWgg = view.findViewById<LinearLayout>(R.id.ll_wgg)
    }
}
