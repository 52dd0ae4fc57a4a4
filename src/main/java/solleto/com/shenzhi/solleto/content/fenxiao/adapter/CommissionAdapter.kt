/*
 * Fills the shared RowAdapter row with a commission record's name, create_time and money after a ￥
 * sign. It sets no image and no tap action, so the row keeps the hidden image and cleared listener
 * that RowAdapter sets up.
 */
package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import solleto.com.shenzhi.solleto.response.CommissionRecordRsp

/** Commission records: what it came from, when, and the amount. */
class CommissionAdapter(context: Context, list: List<CommissionRecordRsp>) : RowAdapter<CommissionRecordRsp>(context, list) {
    override fun bind(holder: RowHolder, item: CommissionRecordRsp, position: Int) {
        holder.name.text = item.name
        holder.info.text = item.create_time
        holder.value.text = "￥${item.money}"
    }
}
