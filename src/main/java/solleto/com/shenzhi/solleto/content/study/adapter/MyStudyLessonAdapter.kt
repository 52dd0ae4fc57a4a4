/*
 * Binds MyLessonRsp lessons into item_my_lesson rows with the icon, name and a bare percentage.
 * Unlike the person-tab lesson list, it checks no expiry and sets no click handler, so the rows
 * only display.
 */
package solleto.com.shenzhi.solleto.content.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.utils.load

/** "My lessons" on the study tab: icon, name and progress of each lesson. */
class MyStudyLessonAdapter(val context: Context, val list: List<MyLessonRsp>) :
    RecyclerView.Adapter<MyStudyLessonAdapter.Holder>() {

    /**
     * Views are found once per inflated row and reused when the row is rebound.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_lesson_icon)
        val tvName: TextView = view.findViewById(R.id.tv_lesson_name)
        val tvProgress: TextView = view.findViewById(R.id.tv_lesson_progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_my_lesson, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val lesson = list[position]
        holder.ivIcon.load(lesson.icon)
        holder.tvName.text = lesson.name
        // progress is printed as given, with no clamping or rounding; for example, 40 becomes 40%.
        holder.tvProgress.text = "${lesson.progress}%"
    }

    override fun getItemCount() = list.size
}
