/*
 * Lists the courses inside a bundle by name. A row tap always opens the single-course detail
 * screen, not the bundle screen. Both inflation and navigation use the context passed to the
 * constructor.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The courses of a bundle (选课); a row opens that course's detail. */
class GroupChooseLessonAdapter(val context: Context, val list: List<ClassesRsp.CoursesData>) :
    RecyclerView.Adapter<GroupChooseLessonAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_lesson_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_group_choose_lesson, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = list[position]
        holder.tvName.text = course.name
        holder.itemView.setOnClick {
            // The id is sent as a String under classId, the same key and type that
            // LessonContentAdapter sends to this screen.
            context.startActivity(Intent(context, ClassesDetailAty::class.java).putExtra("classId", course.id.toString()))
        }
    }

    override fun getItemCount() = list.size
}
