/*
 * Keeps one EditText per blank in step with a caller-owned answers list. Binding writes the stored
 * text into the field, edits go out through listener, and setEditable switches every input at
 * once. The adapter never writes to answers itself, so the listener must store the text if a later
 * rebind is to show it.
 */
package solleto.com.shenzhi.solleto.content.newexam

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

/**
 * One input per blank of a gap-fill question, showing [answers]; each edit hands the text and the
 * blank's index to [listener]. [setEditable] false makes the inputs read-only (analysis shown).
 */
class GapFillingInputAdapter(val answers: MutableList<String>, val listener: (text: String, index: Int) -> Unit) :
    RecyclerView.Adapter<GapFillingInputAdapter.InputHolder>() {
    /**
     * Read on each bind and applied to every row.
     */
    private var editable = true

    class InputHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val tvIndex: TextView = view.findViewById(R.id.tv_blank_index)
        val etAnswer: EditText = view.findViewById(R.id.et_blank_answer)
        var watcher: TextWatcher? = null
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        InputHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gap_fill_input, parent, false))

    override fun getItemCount() = answers.size

    override fun onBindViewHolder(holder: InputHolder, position: Int) {
        // The number shown is 1-based, so the first blank reads "1.".
        holder.tvIndex.text = "${position + 1}."
        // The old watcher is removed before setText. Otherwise setting the stored text would fire
        // it and report that text as an edit.
        holder.watcher?.let { holder.etAnswer.removeTextChangedListener(it) }
        holder.etAnswer.setText(answers[position])
        holder.etAnswer.isEnabled = editable
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The position is read when the edit happens, not captured at bind time, so a
                // holder that has moved still reports its current blank. Edits made while the
                // holder has NO_POSITION are dropped.
                val index = holder.adapterPosition
                // The listener gets the trimmed text, while the field keeps exactly what was
                // typed.
                if (index != RecyclerView.NO_POSITION) listener(s?.toString()?.trim() ?: "", index)
            }
        }
        holder.etAnswer.addTextChangedListener(holder.watcher)
    }
}
