/*
 * Binds each AgreementListRsp to a row with its name and state label, and opens
 * AgreementDetailActivity with its id under "agreeId". The launch uses startActivityForResult on
 * the given Activity with request code 31. Any reload therefore depends on that Activity's
 * onActivityResult handling code 31.
 */
package solleto.com.shenzhi.solleto.content.person.signagreement

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.AgreementListRsp

/**
 * The user's agreements with their signing state (status below 5 is unsigned). A row opens the
 * agreement for a result, so the list reloads after a signature.
 */
class AgreementAdapter(val act: Activity, val list: List<AgreementListRsp>) :
    RecyclerView.Adapter<AgreementAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_agree_name)
        val state: TextView = view.findViewById(R.id.tv_agree_state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(act).inflate(R.layout.item_agreement, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.name.text = item.name
        // Any status of 5 or more counts as signed. For example, 4 shows 待签署, while 5 or 7 show
        // 已签署.
        holder.state.text = if (item.status < 5) "待签署" else "已签署"
        holder.itemView.setOnClickListener {
            val intent = Intent(act, AgreementDetailActivity::class.java)
            // item.id is put with its own type, without the toString the course adapters apply.
            intent.putExtra("agreeId", item.id)
            act.startActivityForResult(intent, 31)
        }
    }

    override fun getItemCount() = list.size
}
