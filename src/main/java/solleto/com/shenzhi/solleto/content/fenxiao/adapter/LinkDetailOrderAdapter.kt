package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import solleto.com.shenzhi.solleto.response.LinkDetailOrderRsp

/** The orders made through one share link; a tap opens the order's detail (`order_id`). */
class LinkDetailOrderAdapter(context: Context, list: List<LinkDetailOrderRsp.LinkDetailOrderItem>) :
    RowAdapter<LinkDetailOrderRsp.LinkDetailOrderItem>(context, list) {
    override fun bind(holder: RowHolder, item: LinkDetailOrderRsp.LinkDetailOrderItem, position: Int) {
        holder.name.text = item.name
        holder.info.text = "${orderState(item.status)}  ${item.create_time}"
        holder.value.text = "￥${item.price}"
        holder.opensOrder(item.id)
    }
}
