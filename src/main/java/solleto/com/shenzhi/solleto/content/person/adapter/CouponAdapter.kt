/*
 * Fills the rows of a RecyclerView with coupons from a list whose elements are either
 * CouponRsp.Item, with its fields under coupons_text, or Coupon, with its fields read directly.
 * onCreateViewHolder inflates a row, and CouponHolder looks up its five TextViews once.
 * onBindViewHolder then writes the amount, threshold, name and expiry into them. Tapping a row
 * hands the bound element back through useCallback. The CouponRsp.Item branch shows the go-use
 * label and the Coupon branch hides it.
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.visible
import java.text.SimpleDateFormat
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.Coupon
import solleto.com.shenzhi.solleto.response.CouponRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class CouponAdapter<T>(val context: Context, val list: List<T>, val useCallback: (T) -> Unit) :
        RecyclerView.Adapter<CouponAdapter.CouponHolder>() {
    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        list[position].let {
            // An element of any other type matches neither branch, so a recycled row keeps its
            // previous text and click handler.
            when (it) {
                is CouponRsp.Item -> {
                    holder.tvValue.text = it.coupons_text.values.toString()
                    holder.tvCanUse.text = "满" + it.coupons_text.full_price + "可用"
                    holder.tvCouponName.text = it.coupons_text.name
                    // format reads a Number as epoch milliseconds in the default time zone, so
                    // term_time is scaled by 1000; for example, 5 becomes 5000.
                    holder.tvLimitTime.text = "有效期至"+ SimpleDateFormat("yyyy.MM.dd").format(it.coupons_text.term_time*1000)
                    holder.tvGoUse.visible()
                    holder.itemView.setOnClick { _ -> useCallback(it) }
                }
                is Coupon -> {
                    holder.tvValue.text = it.values.toString()
                    holder.tvCanUse.text = "满" + it.full_price + "可用"
                    holder.tvCouponName.text = it.name
                    holder.tvLimitTime.text = "有效期至"+ SimpleDateFormat("yyyy.MM.dd").format(it.term_time*1000)
                    holder.tvGoUse.invisible()
                    holder.itemView.setOnClick { _ -> useCallback(it) }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, and parent only
        // supplies the layout parameters.
        val mView = LayoutInflater.from(context).inflate(R.layout.item_canuse_coupon, parent, false)
        return CouponHolder(mView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The lookups run once per inflated row and are reused by every later bind.
     */
    class CouponHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvValue = view.findViewById<TextView>(R.id.tv_value)
        var tvCanUse = view.findViewById<TextView>(R.id.tv_can_use)
        var tvCouponName = view.findViewById<TextView>(R.id.tv_coupon_name)
        var tvLimitTime = view.findViewById<TextView>(R.id.tv_limit_time)
        var tvGoUse = view.findViewById<TextView>(R.id.tv_go_use)
    }
}
