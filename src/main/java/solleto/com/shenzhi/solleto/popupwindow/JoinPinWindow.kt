/*
 * Full-screen popup for one group buy. It fills in the starter's avatar and nickname, the number
 * of people still missing and a countdown, and wires three actions. Join and open-own close the
 * popup before calling back, while invite leaves it open. The view is kept as a property so
 * refresh can rewrite the countdown text later.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.OrderPin
import solleto.com.shenzhi.solleto.utils.getDownTimeStr
import solleto.com.shenzhi.solleto.utils.load

/**
 * 参与拼团: one group buy (starter, people missing, time left) with 邀请好友 [invite], 我要参团
 * [join] and 我要开团 [openOwn].
 */
class JoinPinWindow(context: Activity, val pin: OrderPin, val invite: () -> Unit, val join: () -> Unit, val openOwn: () -> Unit) :
    PopupWindow(context) {
    /**
     * A property rather than a local in init, because refresh runs again after construction and
     * needs it.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.window_join_pin, null)

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // When user_text is null, both the image and the nickname receive null instead of
        // throwing.
        view.findViewById<ImageView>(R.id.iv_pin_head).load(pin.user_text?.image)
        view.findViewById<TextView>(R.id.tv_pin_name).text = pin.user_text?.nickname
        view.findViewById<TextView>(R.id.tv_pin_surplus).text = "还差${pin.surplus_num}人成团"
        view.findViewById<TextView>(R.id.tv_pin_invite).setOnClickListener { invite() }
        view.findViewById<TextView>(R.id.tv_pin_join).setOnClickListener { dismiss(); join() }
        view.findViewById<TextView>(R.id.tv_pin_open).setOnClickListener { dismiss(); openOwn() }
        view.findViewById<View>(R.id.iv_close_window).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.view_trans).setOnClickListener { dismiss() }
        refresh()
        setBackgroundDrawable(ColorDrawable(0))
        contentView = view
    }

    /** Shows the time left (called each second by the detail screen). */
    fun refresh() {
        // end_time is in epoch seconds, so the current milliseconds are divided by 1000. For
        // example, end_time 1000 at a current 940 s gives 60 seconds formatted as remaining, and 0
        // or less shows that the group has ended.
        val left = pin.end_time - System.currentTimeMillis() / 1000
        view.findViewById<TextView>(R.id.tv_pin_time).text = if (left > 0) "剩余${getDownTimeStr(left)}" else "已结束"
    }

    fun refreshTime() = refresh()
}
