package solleto.com.shenzhi.solleto.content.newexam

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

/** The guide page of a paper part (hold_guide_text): part n of m, its title and description, 开始答题. */
class GuideHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvMolecular: TextView = view.findViewById(R.id.tv_cur_part)
    val tvDenominator: TextView = view.findViewById(R.id.tv_part_count)
    val tvTitle: TextView = view.findViewById(R.id.tv_part_title)
    val tvContent: TextView = view.findViewById(R.id.tv_part_content)
    val tvGoExam: TextView = view.findViewById(R.id.tv_go_exam)
}
