/*
 * Uses the same row layout and binding pattern as the article results, but for SearchRsp books.
 * The name is marked with signKeyWord against keyWord, and the info line shows the price after a
 * yuan sign, e.g. 35 as ¥35. A tap opens BookDetailActivity with the id as a String, put under
 * "bookId" by IntentHelper.fillIntentArguments.
 */
package solleto.com.shenzhi.solleto.content.search.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.book.BookDetailActivity
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.signKeyWord

/** Book results with the keyword marked; a tap opens the book ("bookId"). */
class SearchBookAdapter(
    val list: List<SearchRsp.Book.BookItem>,
    var keyWord: String
) : RecyclerView.Adapter<SearchBookAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_search_title)
        val tvInfo: TextView = v.findViewById(R.id.tv_search_info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_text, parent, false))

    override fun getItemCount() = list.size

    /**
     * A changed keyWord only takes effect when rows are rebound, e.g. after notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.tvTitle.signKeyWord(item.name, keyWord)
        holder.tvInfo.text = "¥${item.price}"
        holder.itemView.setOnClick {
            // The context is taken from the tapped row, not held by the adapter.
            val context = holder.itemView.context
            val intent = Intent(context, BookDetailActivity::class.java)
            context.startActivity(IntentHelper.fillIntentArguments(intent, arrayOf("bookId" to item.id.toString())))
        }
    }
}
