/*
 * Binds the user's addresses to rows and passes each row action back to the host as an adapter
 * position. The adapter holds no address logic of its own. The host registers up to four callbacks
 * through the chainable setters. Each click calls its callback through a safe call, so an action
 * whose setter was never called does nothing.
 */
package solleto.com.shenzhi.solleto.content.address

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * The user's addresses. The chainable setters take what a row's action does with its position:
 * [onEdit] edit, [onToggleDefault] toggle the default, [onDelete] delete, [onPick] pick (a tap on
 * the row).
 */
class AddressAdapter(val context: Context, val list: List<AddressRsp>) :
    RecyclerView.Adapter<AddressAdapter.Holder>() {

    /**
     * Each callback stays null until its setter runs. Note that onToggleDefault stores into this
     * field, onDefault, not into a field of its own name.
     */
    private var onEdit: ((Int) -> Unit)? = null
    private var onDefault: ((Int) -> Unit)? = null
    private var onDelete: ((Int) -> Unit)? = null
    private var onPick: ((Int) -> Unit)? = null

    fun onEdit(block: (Int) -> Unit) = apply { onEdit = block }
    fun onToggleDefault(block: (Int) -> Unit) = apply { onDefault = block }
    fun onDelete(block: (Int) -> Unit) = apply { onDelete = block }
    fun onPick(block: (Int) -> Unit) = apply { onPick = block }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_address, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.tvName.text = bean.name
        holder.tvPhone.text = bean.mobile
        // The area text and the street address are joined directly, with no separator between
        // them.
        holder.tvAddress.text = bean.area_text + bean.address
        // Only a default value of exactly 1 counts as the default address. The selected state
        // drives the chip's look, and its label switches between the two texts.
        holder.tvDefault.isSelected = bean.default == 1
        holder.tvDefault.text = if (bean.default == 1) "默认地址" else "设为默认"
        // All four listeners are set again on every bind, so a recycled row reports the position
        // it now shows.
        holder.itemView.setOnClick { onPick?.invoke(position) }
        holder.tvEdit.setOnClick { onEdit?.invoke(position) }
        holder.tvDefault.setOnClick { onDefault?.invoke(position) }
        holder.tvDelete.setOnClick { onDelete?.invoke(position) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvPhone: TextView = view.findViewById(R.id.tv_phone)
        val tvAddress: TextView = view.findViewById(R.id.tv_detail_address)
        val tvDefault: TextView = view.findViewById(R.id.tv_default)
        val tvEdit: TextView = view.findViewById(R.id.tv_edit)
        val tvDelete: TextView = view.findViewById(R.id.tv_delete)
    }
}
