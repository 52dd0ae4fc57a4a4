/*
 * Binds each watch-history record to a row holding the course name, a part line and a progress
 * text, then routes its tap by record kind. Live records go back to the host through enterLive.
 * Recorded ones start PlayLessonActivity when is_expires is 0 and ClassesDetailAty otherwise. The
 * level, derived from whether the record has a section name, decides which id is sent: chapter_id
 * for level 1 and section_id for level 2.
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.content.classes.PlayLessonActivity
import solleto.com.shenzhi.solleto.response.WatchHistoryRsp
import solleto.com.shenzhi.solleto.utils.getPercentStr

/**
 * The watch history. A live lesson asks for its room through [enterLive] (id, level 1 chapter /
 * 2 section); a recorded one opens the player, or the course detail once the course expired.
 */
class WatchRecordAdapter(
    val act: Activity,
    val list: List<WatchHistoryRsp.VideoRecord>,
    val enterLive: (Int, Int) -> Unit
) : RecyclerView.Adapter<WatchRecordAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val course: TextView = view.findViewById(R.id.tv_course_name)
        val part: TextView = view.findViewById(R.id.tv_part_name)
        val progress: TextView = view.findViewById(R.id.tv_watch_persent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(act).inflate(R.layout.item_watch_record, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val video = list[position]
        val sub = video.piece_chapter_sub
        val subName = sub?.sub_name
        holder.course.text = video.course_name
        // Joins only the non-empty names, so a missing piece, chapter or section, or a null
        // piece_chapter_sub, drops out. For example, piece "A" and chapter "B" with no section
        // give "A · B"; if all are empty the line is blank.
        holder.part.text = listOf(sub?.piece_name, sub?.chapter_name, subName)
            .filter { !it.isNullOrEmpty() }.joinToString(" · ")
        holder.progress.text = if (video.is_live == 1) "直播" else getPercentStr(video.watch_to, video.count_time)
        holder.itemView.setOnClickListener {
            // No section name means level 1, so a null sub also gives level 1.
            val level = if (subName.isNullOrEmpty()) 1 else 2
            if (video.is_live == 1) {
                // When there is no sub, the host receives id 0.
                enterLive(sub?.id ?: 0, level)
            } else if (video.is_expires == 0) {
                val i = Intent(act, PlayLessonActivity::class.java)
                i.putExtra("level", level)
                i.putExtra("id", if (level == 1) video.chapter_id else video.section_id)
                i.putExtra("classId", video.course_id)
                act.startActivity(i)
            } else {
                act.startActivity(Intent(act, ClassesDetailAty::class.java).putExtra("classId", video.course_id.toString()))
            }
        }
    }

    override fun getItemCount() = list.size
}
