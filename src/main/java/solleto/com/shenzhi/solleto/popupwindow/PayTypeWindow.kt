/*
 * Full-screen popup where the user picks one of three payment methods, sees a price and confirms.
 * Each method row works like a radio button: a tap stores that method's code in payType and sets
 * the three check boxes to match. The confirm button passes payType to callBack and then closes
 * the window. Tapping the transparent area closes it without calling callBack. When isBuyVip is
 * true, an agreement row is also shown; it opens MyWebActivity.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.MyWebActivity
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.setOnClick

class PayTypeWindow(context: Context, price: CharSequence, isBuyVip: Boolean = false, val callBack: (payType: Int) -> Unit) :
        PopupWindow(context) {
    // 1: WeChat Pay, 2: Alipay, 4: wallet balance
    private var payType = 1

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.window_pay_type, null)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Closes the window without calling callBack, so the caller gets no payment code.
        contentView.findViewById<View>(R.id.view_trans).setOnClick {
            dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.ll_vip_agreement).visibility = if (isBuyVip) View.VISIBLE else View.GONE
        contentView.findViewById<LinearLayout>(R.id.ll_vip_agreement).setOnClick {
            val intent = Intent(context, MyWebActivity::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf("name" to "viper"))
            context.startActivity(intent)
        }

        // Each row handler sets all three check boxes at once, so afterwards only the tapped row's
        // box is checked and it matches payType.
        contentView.findViewById<RelativeLayout>(R.id.ll_wechat_pay).setOnClick {
            // A repeat tap on the row that is already selected returns early, leaving payType and
            // the boxes as they are.
            if (contentView.findViewById<CheckBox>(R.id.cb_wechat_pay).isChecked) return@setOnClick
            payType = 1
            contentView.findViewById<CheckBox>(R.id.cb_wechat_pay).isChecked = true
            contentView.findViewById<CheckBox>(R.id.cb_alipay).isChecked = false
            contentView.findViewById<CheckBox>(R.id.cb_purse_pay).isChecked = false
        }
        contentView.findViewById<RelativeLayout>(R.id.ll_alipay).setOnClick {
            if (contentView.findViewById<CheckBox>(R.id.cb_alipay).isChecked) return@setOnClick
            payType = 2
            contentView.findViewById<CheckBox>(R.id.cb_wechat_pay).isChecked = false
            contentView.findViewById<CheckBox>(R.id.cb_alipay).isChecked = true
            contentView.findViewById<CheckBox>(R.id.cb_purse_pay).isChecked = false
        }
        contentView.findViewById<RelativeLayout>(R.id.ll_purse_pay).setOnClick {
            if (contentView.findViewById<CheckBox>(R.id.cb_purse_pay).isChecked) return@setOnClick
            payType = 4
            contentView.findViewById<CheckBox>(R.id.cb_wechat_pay).isChecked = false
            contentView.findViewById<CheckBox>(R.id.cb_alipay).isChecked = false
            contentView.findViewById<CheckBox>(R.id.cb_purse_pay).isChecked = true
        }
        contentView.findViewById<TextView>(R.id.tv_price_bottom).text = price
        // Reports whatever payType the last row tap left; if no row was tapped, code 1 is
        // reported.
        contentView.findViewById<TextView>(R.id.tv_sure_pay).setOnClick {
            if (payType.isEmpty()) {
                ToastUtil.toast(context, "请选择支付方式~")
                return@setOnClick
            }
            // callBack runs before dismiss, so the caller receives the code while the window is
            // still showing.
            callBack(payType)
            dismiss()
        }
        // ColorDrawable(0) is fully transparent (ARGB 0), so only the inflated layout is visible.
        this.setBackgroundDrawable(ColorDrawable(0))
        this.animationStyle = R.style.bottom_in_animation
        // The content view is attached only after all views and listeners are set up.
        this.contentView = contentView
    }
}
