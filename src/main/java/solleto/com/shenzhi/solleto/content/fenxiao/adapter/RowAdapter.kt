/*
 * Serves as the base for the distribution lists: a subclass supplies only bind, which fills one
 * item_fenxiao_row holder from an item of the list. onBindViewHolder first hides the image and
 * clears the click listener, so a recycled row never keeps an earlier item's picture or tap. bind
 * then turns them back on through showImage, opensOrder or its own listener.
 */
package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionOrderDetailAty

/** The distribution lists' common row (image, name, a line of detail, a value on the right) over the screen's own list. */
abstract class RowAdapter<T>(val context: Context, val list: List<T>) : RecyclerView.Adapter<RowAdapter.RowHolder>() {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_row_image)
        val name: TextView = view.findViewById(R.id.tv_row_name)
        val info: TextView = view.findViewById(R.id.tv_row_info)
        val value: TextView = view.findViewById(R.id.tv_row_value)
    }

    /**
     * Runs after that reset on every bind. It must set name, info and value itself, because those
     * fields are not cleared.
     */
    abstract fun bind(holder: RowHolder, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.item_fenxiao_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.image.visibility = View.GONE
        holder.itemView.setOnClickListener(null)
        bind(holder, list[position], position)
    }

    override fun getItemCount() = list.size

    /**
     * Makes the image visible again and loads url into it with Glide, scoped to the adapter's
     * context.
     */
    fun RowHolder.showImage(url: String) {
        image.visibility = View.VISIBLE
        Glide.with(context).load(url).into(image)
    }

    /** An order's state as the order detail names it (1 viewed, 2 bought, 3 confirmed, 4 refunded, 5 cancelled). */
    fun orderState(status: Int) = when (status) {
        1 -> "已查看"; 2 -> "已购买"; 3 -> "已确定"; 4 -> "已退款"; 5 -> "已取消"; else -> ""
    }

    /**
     * The id travels as a String extra under "order_id", so an id of 42 is sent as "42".
     */
    fun RowHolder.opensOrder(id: Int) = itemView.setOnClickListener {
        context.startActivity(Intent(context, DistributionOrderDetailAty::class.java).putExtra("order_id", "$id"))
    }
}
