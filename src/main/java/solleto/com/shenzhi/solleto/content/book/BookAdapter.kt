/*
 * Shows a list of books, each either a BookListRsp.Item or a RecommendBook, as item_for_book rows.
 * Every row gets a cover, name, brief, a sold count, a price, and a click that opens
 * BookDetailActivity for that book's id. The caller gives the list in the constructor and swaps it
 * later with setNewData, which redraws every row. Elements of any other type are not bound.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telnovel.ktwing.helper.IntentHelper

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.RecommendBook
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * T has no bound, so the list can hold anything, but onBindViewHolder only fills rows for the two
 * book types.
 */
class BookAdapter<T>(var list: List<T>) : RecyclerView.Adapter<BookAdapter.ResourceHolder>() {

    /**
     * Keeps the caller's list reference rather than a copy. notifyDataSetChanged rebinds all rows
     * because no diff is computed.
     */
    fun setNewData(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
     * gives the row the parent's layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_for_book, parent, false)
        return ResourceHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The when smart-casts bean, so each branch reads that type's fields directly. The two
     * branches bind the same fields in the same way.
     */
    override fun onBindViewHolder(holder: ResourceHolder, position: Int) {
        when (val bean = list[position]) {
            is BookListRsp.Item -> {
                // A price that parses and passes the isEmpty extension shows "免费" with the unit
                // hidden. Any other parsed price, such as "12.50", shows the raw string "12.50"
                // with the unit visible. A non-numeric price throws NumberFormatException; it is
                // shown as is, and the unit keeps its previous visibility.
                try {
                    holder.tvPrice.text =
                        if (bean.price.toDouble().isEmpty()) {
                            // Each if branch sets the unit visibility first, then yields its last
                            // expression as the text.
                            holder.tvUnit.visibility = View.INVISIBLE;"免费"
                        } else {
                            holder.tvUnit.visibility = View.VISIBLE;bean.price
                        }
                } catch (e: NumberFormatException) {
                    holder.tvPrice.text = bean.price
                }
                // 是否拼团
                holder.ivPinSign.visibility =
                    if (bean.is_ping == 2) View.VISIBLE else View.INVISIBLE
                holder.ivPic.load(bean.icon)
                holder.tvName.text = bean.name
                holder.tvDes.text = bean.brief
                // Prefixes the sales count with "已售", so 30 shows as "已售 30".
                holder.tvCount.text = "已售 ${bean.sales}"
                // Setting the listener on each bind replaces the one from the row's previous use.
                // The lambda captures this bean, so a click opens this row's book.
                holder.itemView.setOnClick {
                    val context = holder.itemView.context
                    val intent = Intent(context, BookDetailActivity::class.java)
                    // The id goes in as a String extra under the key "bookId".
                    IntentHelper.fillIntentArguments(intent, arrayOf("bookId" to (bean.id
                        .toString())))
                    context.startActivity(intent)
                }
            }
            is RecommendBook -> {
                try {
                    holder.tvPrice.text =
                        if (bean.price.toDouble().isEmpty()) {
                            holder.tvUnit.visibility = View.INVISIBLE;"免费"
                        } else {
                            holder.tvUnit.visibility = View.VISIBLE;bean.price
                        }
                } catch (e: NumberFormatException) {
                    holder.tvPrice.text = bean.price
                }
                // 是否拼团
                holder.ivPinSign.visibility =
                    if (bean.is_ping == 2) View.VISIBLE else View.INVISIBLE
                holder.ivPic.load(bean.icon)
                holder.tvName.text = bean.name
                holder.tvDes.text = bean.brief

                holder.tvCount.text = "已售 ${bean.sales}"
                holder.itemView.setOnClick {
                    val context = holder.itemView.context
                    val intent = Intent(context, BookDetailActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf("bookId" to (bean.id
                        .toString())))
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Views are looked up once when the holder is created. Binding then reuses these fields
     * instead of searching the row each time.
     */
    class ResourceHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivPic = view.findViewById<ImageView>(R.id.iv_book_img)
        var tvName = view.findViewById<TextView>(R.id.tv_book_name)
        var tvDes = view.findViewById<TextView>(R.id.tv_book_description)
        var tvCount = view.findViewById<TextView>(R.id.tv_book_number)
        var ivPinSign = view.findViewById<ImageView>(R.id.iv_pin_sign)
        var tvUnit = view.findViewById<TextView>(R.id.tv_price_unit)
        var tvPrice = view.findViewById<TextView>(R.id.tv_book_price)
    }
}
