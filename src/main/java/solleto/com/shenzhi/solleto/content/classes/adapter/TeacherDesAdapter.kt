/*
 * Binds a course's teachers to rows of avatar, name and title, and opens the teacher's profile on
 * tap. The constructor's context is used for both inflation and navigation.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.TeacherDetailAty
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.utils.loadForChoice
import solleto.com.shenzhi.solleto.utils.setOnClick

/** A course's teachers; a row opens the teacher's profile ("id"). */
class TeacherDesAdapter(val context: Context, val list: List<ClassesDetailRsp.Teacher>) :
    RecyclerView.Adapter<TeacherDesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_teacher_icon)
        val tvName: TextView = view.findViewById(R.id.tv_teacher_name)
        val tvPosition: TextView = view.findViewById(R.id.tv_teacher_position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_teacher_des, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val teacher = list[position]
        // The avatar goes through loadForChoice, not the plain load extension the other list rows
        // use.
        holder.ivIcon.loadForChoice(teacher.icon)
        holder.tvName.text = teacher.tname
        holder.tvPosition.text = teacher.position
        // The listener is set again on each bind, so a recycled row opens the teacher it now
        // shows.
        holder.itemView.setOnClick {
            // The id is passed as it is, so the extra's type follows the type of Teacher.id. The
            // course lists, by contrast, convert their ids to String.
            context.startActivity(Intent(context, TeacherDetailAty::class.java).putExtra("id", teacher.id))
        }
    }

    override fun getItemCount() = list.size
}
