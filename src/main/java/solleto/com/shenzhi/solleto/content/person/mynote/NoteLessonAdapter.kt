/*
 * Fills each item_note_lesson row with a MyNoteRsp.Course's name and content. No click handling is
 * set, so the rows only display.
 */
package solleto.com.shenzhi.solleto.content.person.mynote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.MyNoteRsp

/** The lesson notes of My notes: the course and the note written on it. */
class NoteLessonAdapter(val context: Context, val list: List<MyNoteRsp.Course>) :
    RecyclerView.Adapter<NoteLessonAdapter.Holder>() {

    /**
     * Views are looked up once per inflated row and reused on rebinding.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_note_course)
        val content: TextView = view.findViewById(R.id.tv_note_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_note_lesson, parent, false))

    /**
     * Both texts come straight from the item with no formatting, so an empty content leaves the
     * second line blank.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = list[position].name
        holder.content.text = list[position].content
    }

    override fun getItemCount() = list.size
}
