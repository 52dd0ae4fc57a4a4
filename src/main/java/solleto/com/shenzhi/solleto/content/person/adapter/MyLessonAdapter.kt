/*
 * Binds each MyLessonRsp to an item_my_lesson row: the icon goes through the project's load
 * extension, the name is shown as is, and the third text shows either the expired label or the
 * learned percentage. A tap starts ClassesDetailAty from the adapter's own context, carrying the
 * lesson id as a String under "classId".
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.utils.load

/** The user's courses with their progress; a row opens the course detail. */
class MyLessonAdapter(val context: Context, val list: List<MyLessonRsp>) :
    RecyclerView.Adapter<MyLessonAdapter.Holder>() {

    /**
     * The three views are looked up once per inflated row, so rebinding only sets their content.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_lesson_icon)
        val name: TextView = view.findViewById(R.id.tv_lesson_name)
        val progress: TextView = view.findViewById(R.id.tv_lesson_progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_my_lesson, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val lesson = list[position]
        holder.icon.load(lesson.icon)
        holder.name.text = lesson.name
        // An is_expires of exactly 1 wins over progress. Any other value, such as 0, shows the
        // percentage, e.g. progress 40 gives 已学40%.
        holder.progress.text = if (lesson.is_expires == 1) "已过期" else "已学${lesson.progress}%"
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ClassesDetailAty::class.java)
            // The id goes out as a String under "classId", the same key and type that
            // VipLessonContentAdapter uses.
            intent.putExtra("classId", lesson.id.toString())
            context.startActivity(intent)
        }
    }

    override fun getItemCount() = list.size
}
