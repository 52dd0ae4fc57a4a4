/*
 * Binds each gauge entry to a card showing its name and a state word chosen from user_status, and
 * hands the tapped entry to click. The list is read as given and is never changed here.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The gauge (估分) cards of the home page; the state word follows user_status 1..4. */
class GufenAdapter(
    val context: Context,
    val list: List<GaugeRsp.GaugeListRsp>,
    val click: (GaugeRsp.GaugeListRsp) -> Unit
) : RecyclerView.Adapter<GufenAdapter.Holder>() {

    /**
     * Looks up the two text views once per inflated card, so binding only has to set text.
     */
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tv_gufen_name)
        val tvState: TextView = v.findViewById(R.id.tv_gufen_state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_home_gufen, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.tvName.text = item.name
        // Only 1, 2 and 3 have their own words; any other value, such as 0 or 4, shows 未开始.
        holder.tvState.text = when (item.user_status) {
            1 -> "立即估分"
            2 -> "继续估分"
            3 -> "查看报告"
            else -> "未开始"
        }
        // The lambda captures this bind's item, so the tap reports the entry this card was last
        // bound to.
        holder.itemView.setOnClick { click(item) }
    }
}
