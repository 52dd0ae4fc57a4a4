/*
 * Binds rows for two result types held in one generic list: search answers and exam records. Each
 * row pads the title with one full-width space per character of genre_name plus a normal space,
 * and shows genre_name in its own view. Search answers go through signKeyWord with keyWord and
 * open ShowOneQuesActivity with their id. Exam records are rendered as HTML and open
 * WrongRecordExamActivity with the row position. Items of any other type get no text set and no
 * click handler.
 */
package solleto.com.shenzhi.solleto.content.search.adapter

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telnovel.ktwing.helper.IntentHelper

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.examrecord.WrongRecordExamActivity
import solleto.com.shenzhi.solleto.content.search.ShowOneQuesActivity
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.signKeyWord

class QuestionAdapter<T>(
    val context: Context,
    var keyWord: String,
    val list: List<T>
) : RecyclerView.Adapter<QuestionAdapter.QuestionHolder>() {

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        list[position].let { bean ->
            when (bean) {
                is SearchRsp.Answer.AnswerItem -> {
                    // For a three-character genre_name, pre ends up as three full-width spaces,
                    // and the title follows after a normal space.
                    val length = bean.genre_name.length
                    var pre = ""
                    for (i in 0 until length) {
                        pre += "　"
                    }
                    holder.tvContent.signKeyWord(pre + " " + bean.title, keyWord, true)
                    holder.tvType.text = bean.genre_name
                    holder.itemView.setOnClick {
                        val intent = Intent(context, ShowOneQuesActivity::class.java)
                        // The key "ques_id" is the one ShowOneQuesActivity reads to load the
                        // question.
                        IntentHelper.fillIntentArguments(intent, arrayOf("ques_id" to bean.id))
                        context.startActivity(intent)
                    }
                }
                is ExamingRsp.Exam -> {
                    val length = bean.genre_name.length
                    var pre = ""
                    for (i in 0 until length) {
                        pre += "　"
                    }
                    // Unlike search answers, exam titles are parsed as HTML and keyWord is not
                    // applied.
                    holder.tvContent.text = Html.fromHtml(pre + " " + bean.title)
                    holder.tvType.text = bean.genre_name
                    holder.itemView.setOnClick {
                        val intent = Intent(context, WrongRecordExamActivity::class.java)
                        // The wrong list's own extras (type, result_id, sub_id, ifgg) go on too.
                        (context as? android.app.Activity)?.intent?.extras?.let { intent.putExtras(it) }
                        // The position is the one captured when this row was bound.
                        IntentHelper.fillIntentArguments(intent, arrayOf("pos" to position))
                        context.startActivity(intent)
                    }
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_search_question, parent, false)
        return QuestionHolder(view)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Looks up both text views once per holder, so binding does not search the view tree again.
     */
    class QuestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvContent = view.findViewById<TextView>(R.id.tv_question_content)
        var tvType = view.findViewById<TextView>(R.id.tv_question_type)
    }
}
