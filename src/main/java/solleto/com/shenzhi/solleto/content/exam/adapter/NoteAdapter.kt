/*
 * Shows a fixed list of Note values as item_note rows in a RecyclerView, one row per note.
 * NoteHolder looks up the two text views once per inflated row, so onBindViewHolder only copies
 * each note's content and create_time into them.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.Note

/** The notes on a question: their text and date. */
class NoteAdapter(val context: Context, val list: List<Note>) : RecyclerView.Adapter<NoteAdapter.NoteHolder>() {

    /**
     * The row is inflated with the adapter's own context; attachToRoot is false so RecyclerView
     * adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NoteHolder(LayoutInflater.from(context).inflate(R.layout.item_note, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: NoteHolder, position: Int) {
        holder.tvContent.text = list[position].content
        holder.tvTime.text = list[position].create_time
    }

    class NoteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvContent: TextView = view.findViewById(R.id.tv_note_content)
        val tvTime: TextView = view.findViewById(R.id.tv_note_time)
    }
}
