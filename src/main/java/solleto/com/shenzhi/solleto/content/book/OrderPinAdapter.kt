/*
 * Renders each open group buy with the owner's avatar and nickname, the number of people still
 * needed, and a countdown. The countdown is worked out at bind time from the pin's end_time and
 * the device clock, so it changes only when a row is rebound. A join tap passes the whole OrderPin
 * to onJoin.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.OrderPin
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * The open group buys of a book or course: owner, people still missing and the time left, which
 * the host refreshes every second by notifyDataSetChanged. A tap on "去拼单" hands the pin back.
 */
class OrderPinAdapter(
    val context: Context,
    val list: List<OrderPin>,
    val onJoin: (OrderPin) -> Unit
) : RecyclerView.Adapter<OrderPinAdapter.PinHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PinHolder(LayoutInflater.from(context).inflate(R.layout.item_order_pin, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: PinHolder, position: Int) {
        val pin = list[position]
        // Glide.with(view) ties the image request to the lifecycle of the view's host.
        Glide.with(holder.ivHead).load(pin.user_text?.image).into(holder.ivHead)
        holder.tvName.text = pin.user_text?.nickname
        holder.tvSurplus.text = "还差${pin.surplus_num}人成团"
        // end_time is in seconds, so the millisecond clock is divided by 1000. For example, 3725
        // seconds left formats as 剩余01:02:05 (3725/3600=1, 125/60=2, 3725%60=5). Zero or less
        // shows 已结束. Hours are not capped, so 100 hours or more prints three digits.
        val left = pin.end_time - System.currentTimeMillis() / 1000
        holder.tvTime.text =
            if (left > 0) String.format("剩余%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60) else "已结束"
        holder.tvJoin.setOnClick { onJoin(pin) }
    }

    class PinHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivHead: ImageView = view.findViewById(R.id.iv_pin_head)
        val tvName: TextView = view.findViewById(R.id.tv_pin_name)
        val tvSurplus: TextView = view.findViewById(R.id.tv_pin_surplus)
        val tvTime: TextView = view.findViewById(R.id.tv_pin_time)
        val tvJoin: TextView = view.findViewById(R.id.tv_pin_join)
    }
}
