/*
 * Maps each gauge's user_status to both a label and a tap action. These live in two separate when
 * blocks that must be kept in step. The guide screen receives the gauge id as gauge_id. Reports
 * open through the companion's openReport, which GaugeRecordAdapter also calls.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeGuideActivity
import solleto.com.shenzhi.solleto.content.exam.mock.GaugeMockResultAty
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Gauges by the user's status, routed as the home tab's gauge cards are: 1 (open) and 2 (signed
 * up, position not yet answered) open the guide to pick the position, 3 (done) opens the report,
 * 4 (not started) only says so.
 */
class GaugeListAdapter(val context: Context, val list: List<GaugeRsp.GaugeListRsp>) :
    RecyclerView.Adapter<GaugeListAdapter.GaugeHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GaugeHolder(LayoutInflater.from(context).inflate(R.layout.item_gauge, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: GaugeHolder, position: Int) {
        val gauge = list[position]
        holder.tvName.text = gauge.name
        // Any status outside 1 to 3 is labelled 未开始, including 4 and any unknown value.
        holder.tvStatus.text = when (gauge.user_status) {
            1 -> "立即估分"
            2 -> "继续估分"
            3 -> "查看报告"
            else -> "未开始"
        }
        holder.itemView.setOnClick {
            // Only status 4 shows a toast. Any other status not listed here does nothing when
            // tapped, even though its label reads 未开始.
            when (gauge.user_status) {
                1, 2 -> {
                    val intent = Intent(context, GaugeGuideActivity::class.java)
                    IntentHelper.putExtras(intent, "gauge_id" to gauge.id)
                    context.startActivity(intent)
                }
                3 -> openReport(context, gauge)
                4 -> ToastUtil.showToast(context, "估分考试未开始，请耐心等待~")
            }
        }
    }

    class GaugeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_gauge_name)
        val tvStatus: TextView = view.findViewById(R.id.tv_gauge_status)
    }

    companion object {
        /** The report (type 6) of the user's result of the gauge. */
        fun openReport(context: Context, gauge: GaugeRsp.GaugeListRsp) {
            val intent = Intent(context, GaugeMockResultAty::class.java)
            // If user_result is null, the safe call yields null and toString turns it into the
            // text "null", which is passed as result_id. Type 6 tells the result screen which kind
            // of report this is.
            IntentHelper.putExtras(intent, "result_id" to gauge.user_result?.id.toString(), "type" to 6)
            context.startActivity(intent)
        }
    }
}
