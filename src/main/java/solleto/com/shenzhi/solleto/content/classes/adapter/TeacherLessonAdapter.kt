/*
 * Renders teacher courses and hot lessons with a single row layout. onBindViewHolder chooses a
 * branch from the runtime type of each item, so the same adapter serves a list of
 * TeacherDetailRsp.Info.Course or a list of HotLesson; an item of any other type gets nothing
 * bound. Each branch fills the name, a horizontal keyword list and a learner count. It also makes
 * the row open ClassesDetailAty with that item's id.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.response.HotLesson
import solleto.com.shenzhi.solleto.response.TeacherDetailRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class TeacherLessonAdapter<T>(val context: Context, val list: List<T>) :
    RecyclerView.Adapter<TeacherLessonAdapter.TLHolder>() {
    
    override fun onBindViewHolder(holder: TLHolder, position: Int) {
        // T is unconstrained, so the when checks the concrete class. The two branches differ only
        // in the count field: sales for courses and play_num for hot lessons.
        when (val obj = list[position]) {
            is TeacherDetailRsp.Info.Course -> {
                holder.tvName.text = obj.name
                // A new KeywordAdapter and layout manager are set on every bind, so a recycled row
                // does not keep the previous item's keywords.
                holder.rvKeyWords.adapter = KeywordAdapter(obj.seo_keyword_text)
                holder.rvKeyWords.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.tvCount.text = "已有${obj.sales}人学习"
                holder.itemView.setOnClick {
                    val intent = Intent(context, ClassesDetailAty::class.java)
                    // The id is converted to a String and passed under the key classId.
                    com.telnovel.ktwing.helper.IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any>>(("classId" to obj.id.toString())))
                    context.startActivity(intent)
                }

            }
            is HotLesson -> {
                holder.tvName.text = obj.name
                holder.rvKeyWords.adapter = KeywordAdapter(obj.seo_keyword_text)
                holder.rvKeyWords.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.tvCount.text = "已有${obj.play_num}人学习"
                holder.itemView.setOnClick {
                    val intent = Intent(context, ClassesDetailAty::class.java)
                    com.telnovel.ktwing.helper.IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any>>(("classId" to obj.id.toString())))
                    context.startActivity(intent)
                }
            }
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TLHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_teacher_lesson, parent, false)
        return TLHolder(view)
    }
    
    override fun getItemCount(): Int = list.size
    
    /**
     * The three views are looked up once, when the row is inflated, and then reused on every bind.
     */
    class TLHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName = view.findViewById<TextView>(R.id.tv_lesson_name)
        var rvKeyWords = view.findViewById<RecyclerView>(R.id.rv_keywords)
        var tvCount = view.findViewById<TextView>(R.id.tv_learn_count)
    }
}
