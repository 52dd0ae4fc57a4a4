/*
 * Reuses GaugeListAdapter's layout and holder but ignores user_status. Every row reads 查看报告, and
 * every tap goes to the shared openReport, whatever the gauge's status.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The gauges the user took; a tap opens the report of the result. */
class GaugeRecordAdapter(val context: Context, val list: List<GaugeRsp.GaugeListRsp>) :
    RecyclerView.Adapter<GaugeListAdapter.GaugeHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GaugeListAdapter.GaugeHolder(LayoutInflater.from(context).inflate(R.layout.item_gauge, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: GaugeListAdapter.GaugeHolder, position: Int) {
        val gauge = list[position]
        holder.tvName.text = gauge.name
        holder.tvStatus.text = "查看报告"
        // Using the shared openReport keeps the result_id and type extras the same as those from
        // the gauge list.
        holder.itemView.setOnClick { GaugeListAdapter.openReport(context, gauge) }
    }
}
