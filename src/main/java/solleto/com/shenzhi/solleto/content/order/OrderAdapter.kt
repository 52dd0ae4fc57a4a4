/*
 * Builds each order row from an OrderRsp subtype and, on every bind, decides which action buttons
 * to show from the status and whichever listener was set. If both listeners are set,
 * OnOrderActionListener wins for every button and for the row click. All buttons come from one
 * table of view, statuses and action. Binding copies the listeners at that moment, so a listener
 * set later reaches only rows bound after it.
 */
package solleto.com.shenzhi.solleto.content.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.utils.getOrderStatusText
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Order rows with the actions their status allows (as on OrderDetailAty): 1 pay, change address,
 * cancel; 2 after-sale, change address; 3 after-sale, confirm receipt, logistics; 4 after-sale,
 * evaluate; 6 to 8 cancel the after-sale; 9 cancel the group buy. Hosts listen with either
 * [OnOrderActionListener] (OrderFragment) or [Listener] (PinOrderFragment); a button shows only
 * when the listener set has an action for it. Paying from a row with [OnOrderActionListener]
 * opens the detail, which pays.
 */
class OrderAdapter<T : OrderRsp>(val context: Context, val list: List<T>) :
    RecyclerView.Adapter<OrderAdapter.OrderHolder>() {

    /**
     * With this set, the logistics button also goes to viewDetail, just as paying does.
     */
    interface OnOrderActionListener {
        fun cancelOrder(bean: OrderRsp)
        fun changeAddress(bean: OrderRsp)
        fun confirmReceipt(bean: OrderRsp)
        fun applyAfterSale(bean: OrderRsp)
        fun cancelAfterSale(bean: OrderRsp)
        fun cancelPin(bean: OrderRsp)
        fun evaluate(bean: OrderRsp)
        fun viewDetail(bean: OrderRsp)
    }

    /**
     * This set has no after-sale cancel, so that button never shows with it. Order cancel and
     * group-buy cancel both go to onCancel.
     */
    interface Listener {
        fun onDetail(bean: OrderRsp)
        fun onPay(bean: OrderRsp)
        fun onCancel(bean: OrderRsp)
        fun onChangeAddress(bean: OrderRsp)
        fun onSureGot(bean: OrderRsp)
        fun onLogistics(bean: OrderRsp)
        fun onEvaluate(bean: OrderRsp)
        fun onAfterSale(bean: OrderRsp)
    }

    /**
     * Holds one listener of each kind; setting it again replaces the old one.
     */
    private var actionListener: OnOrderActionListener? = null
    private var listener: Listener? = null

    fun setOnOrderActionListener(l: OnOrderActionListener) {
        actionListener = l
    }

    fun setListener(l: Listener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val bean = list[position]
        // A null status becomes 0, which is in no button's list, so such a row shows only its
        // details and the row click.
        val status = bean.status ?: 0
        // Both listeners are read once into locals, so the null checks and the lambdas below agree
        // for this bind.
        val a = actionListener
        val l = listener
        holder.tvOrderNo.text = "订单号：${bean.pay_osn}"
        holder.tvStatus.text = getOrderStatusText(status)
        holder.ivGoods.load(bean.shop_info.icon)
        holder.tvName.text = bean.shop_info.name
        holder.tvPrice.text = "￥${bean.price}"
        // Price and count are shown in their plain string forms; for example, a number of 2 reads
        // 共2件.
        holder.tvCount.text = "共${bean.number}件"
        // With neither listener set, the row click does nothing.
        holder.itemView.setOnClick { a?.viewDetail(bean) ?: l?.onDetail(bean) }
        // Each button: the statuses it shows in, and its action under either listener set.
        val buttons = listOf(
            Triple(holder.tvPay, listOf(1), (if (a != null) { b: OrderRsp -> a.viewDetail(b) } else l?.let { it::onPay })),
            Triple(holder.tvEditAddress, listOf(1, 2), a?.let { it::changeAddress } ?: l?.let { it::onChangeAddress }),
            Triple(holder.tvCancelOrder, listOf(1), a?.let { it::cancelOrder } ?: l?.let { it::onCancel }),
            Triple(holder.tvAfterSale, listOf(2, 3, 4), a?.let { it::applyAfterSale } ?: l?.let { it::onAfterSale }),
            Triple(holder.tvSureGot, listOf(3), a?.let { it::confirmReceipt } ?: l?.let { it::onSureGot }),
            Triple(holder.tvLogistics, listOf(3), (if (a != null) { b: OrderRsp -> a.viewDetail(b) } else l?.let { it::onLogistics })),
            Triple(holder.tvEvaluate, listOf(4), a?.let { it::evaluate } ?: l?.let { it::onEvaluate }),
            Triple(holder.tvCancelAfter, listOf(6, 7, 8), a?.let { it::cancelAfterSale }),
            Triple(holder.tvCancelPin, listOf(9), a?.let { it::cancelPin } ?: l?.let { it::onCancel })
        )
        // For example, status 3 with only Listener shows after-sale, confirm receipt and
        // logistics, wired to onAfterSale, onSureGot and onLogistics. With OnOrderActionListener,
        // logistics opens the detail instead.
        for ((view, statuses, action) in buttons) {
            // A button needs both a matching status and a non-null action; if either is missing,
            // the button is hidden.
            view.visibility = if (status in statuses && action != null) View.VISIBLE else View.GONE
            // The click is set even on hidden buttons; with a null action, a tap does nothing.
            view.setOnClick { action?.invoke(bean) }
        }
    }

    class OrderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOrderNo: TextView = view.findViewById(R.id.tv_order_no)
        val tvStatus: TextView = view.findViewById(R.id.tv_order_state)
        val ivGoods: ImageView = view.findViewById(R.id.iv_goods_img)
        val tvName: TextView = view.findViewById(R.id.tv_goods_name)
        val tvPrice: TextView = view.findViewById(R.id.tv_goods_price)
        val tvCount: TextView = view.findViewById(R.id.tv_goods_count)
        val tvPay: TextView = view.findViewById(R.id.tv_go_pay)
        val tvEditAddress: TextView = view.findViewById(R.id.tv_edit_address)
        val tvCancelOrder: TextView = view.findViewById(R.id.tv_cancel_order)
        val tvAfterSale: TextView = view.findViewById(R.id.tv_after_sold)
        val tvSureGot: TextView = view.findViewById(R.id.tv_sure_got)
        val tvLogistics: TextView = view.findViewById(R.id.tv_check_mails)
        val tvEvaluate: TextView = view.findViewById(R.id.tv_evaluate)
        val tvCancelAfter: TextView = view.findViewById(R.id.tv_cancel_after)
        val tvCancelPin: TextView = view.findViewById(R.id.tv_cancel_pin)
    }
}
