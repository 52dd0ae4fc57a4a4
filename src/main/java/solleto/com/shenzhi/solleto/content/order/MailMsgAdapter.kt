/*
 * Fills one row per tracking step with its status text and time, in the order the list already
 * has. The rows have no click.
 */
package solleto.com.shenzhi.solleto.content.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.OrderDetailRsp

/** The tracking steps of a parcel: time and what happened. */
class MailMsgAdapter(val list: List<OrderDetailRsp.Mail.Trace>) : RecyclerView.Adapter<MailMsgAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mail_msg, parent, false))

    override fun getItemCount() = list.size

    /**
     * Each bind sets both views from the trace at this position, so a recycled row never keeps an
     * older step's text.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvStatus.text = list[position].status
        holder.tvTime.text = list[position].time
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStatus: TextView = view.findViewById(R.id.tv_mail_msg)
        val tvTime: TextView = view.findViewById(R.id.tv_mail_time)
    }
}
