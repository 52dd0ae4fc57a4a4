/*
 * Binds each mock exam to a card with its name and start time, and reports the tapped exam to
 * click.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/** The mock-exam cards of the home page. */
class MockAdapter(
    val context: Context,
    val list: List<MockRsp>,
    val click: (MockRsp) -> Unit
) : RecyclerView.Adapter<MockAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tv_mock_name)
        val tvTime: TextView = v.findViewById(R.id.tv_mock_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_home_mock, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.tvName.text = item.name
        // start_time goes into the view exactly as the response gives it; nothing is parsed or
        // reformatted here.
        holder.tvTime.text = item.start_time
        // The click lambda closes over this bind's item, so a recycled card reports the exam it
        // now shows.
        holder.itemView.setOnClick { click(item) }
    }
}
