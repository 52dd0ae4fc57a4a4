/*
 * Fills the shared row with an order's name, state word, time and price, and hands the order id to
 * opensOrder for the tap.
 */
package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import solleto.com.shenzhi.solleto.response.OrderListRsp

/** Distribution orders; a tap opens the order's detail (`order_id`). */
class DistributionOrderAdapter(context: Context, list: List<OrderListRsp.OrderItem>) : RowAdapter<OrderListRsp.OrderItem>(context, list) {
    override fun bind(holder: RowHolder, item: OrderListRsp.OrderItem, position: Int) {
        holder.name.text = item.name
        // Status 2 shows as "已购买" before the time, and an unknown status leaves only the two
        // spaces and the time.
        holder.info.text = "${orderState(item.status)}  ${item.create_time}"
        holder.value.text = "￥${item.price}"
        holder.opensOrder(item.id)
    }
}
