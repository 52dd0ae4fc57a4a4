/*
 * Shows a mock's parts from a fixed MockCate list, one item_question_type row per part. TypeHolder
 * finds the two text views once per inflated row, and each bind writes the part's name and its
 * question count into them.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.MockCate

/** A mock's parts: name and number of questions. */
class QuestionTypeAdapter(val list: List<MockCate>) : RecyclerView.Adapter<QuestionTypeAdapter.TypeHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TypeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_question_type, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TypeHolder, position: Int) {
        holder.tvName.text = list[position].name
        // The count is put into the template as it stands, so a number of 20 shows as "20题".
        holder.tvNumber.text = "${list[position].number}题"
    }

    class TypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_type_name)
        val tvNumber: TextView = view.findViewById(R.id.tv_type_number)
    }
}
