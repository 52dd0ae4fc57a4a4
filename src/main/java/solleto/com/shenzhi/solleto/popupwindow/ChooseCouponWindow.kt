/*
 * Full-screen popup that shows the given coupons in a vertical list, passes the tapped coupon to
 * callBack and then closes itself. All wiring happens once in the init block. Tapping the
 * transparent backdrop or the close icon dismisses the window without calling back. The inflated
 * view becomes contentView only after its listeners and list are set.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.adapter.CouponAdapter
import solleto.com.shenzhi.solleto.response.Coupon
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * 选择优惠券页面
 */
class ChooseCouponWindow(
        context: Context,
        list: MutableList<Coupon>,
        val callBack: (Coupon) -> Unit
) : PopupWindow(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_choose_coupon, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        view.findViewById<View>(R.id.view_trans).setOnClick { dismiss() }

        view.findViewById<ImageView>(R.id.iv_close_window).setOnClick { dismiss() }

        // callBack runs before dismiss, so the caller gets the coupon while the window is still
        // showing.
        view.findViewById<RecyclerView>(R.id.rv_coupons).adapter = CouponAdapter(context, list) {
            callBack(it)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rv_coupons).layoutManager = LinearLayoutManager(context)

        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.bottom_in_animation
        contentView = view
    }
}
