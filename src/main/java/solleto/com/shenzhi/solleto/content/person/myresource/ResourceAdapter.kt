/*
 * Lists ElectronRsp.ElectronBean materials in item_resource rows: the icon through the load
 * extension, the name, and a third text chosen by isMine. A tap starts ResourceDetailAty from the
 * tapped view's context, passing the material id as a String under "id". Because it uses the
 * view's context, the adapter needs no Context of its own.
 */
package solleto.com.shenzhi.solleto.content.person.myresource

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.infomations.ResourceDetailAty
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.utils.load

/**
 * Electronic materials; a row opens the material's detail. In My resources ([isMine]) a row shows
 * that the material is already the user's instead of its price.
 */
class ResourceAdapter(val isMine: Boolean, val list: List<ElectronRsp.ElectronBean>) :
    RecyclerView.Adapter<ResourceAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_res_icon)
        val name: TextView = view.findViewById(R.id.tv_res_name)
        val price: TextView = view.findViewById(R.id.tv_res_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_resource, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.icon.load(bean.icon)
        holder.name.text = bean.name
        // Outside My resources the price is shown after the yuan sign as given, with no formatting
        // or rounding; for example, a price of 9.9 shows ¥9.9.
        holder.price.text = if (isMine) "已添加" else "¥${bean.price}"
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, ResourceDetailAty::class.java)
            intent.putExtra("id", bean.id.toString())
            it.context.startActivity(intent)
        }
    }

    override fun getItemCount() = list.size
}
