/*
 * Confirmation dialog with two modes chosen by isBuy. In purchase mode it replaces the tip text
 * with a fixed message and hides the count. Otherwise it shows the count inside HTML text. The
 * tv_know button dismisses the dialog in both modes.
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

class SignSuccessDialog(mContext: Context, count: Int, isBuy: Boolean = false) :
        Dialog(mContext) {

    init {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_for_sign_success, null)
        if (isBuy) {
            inflate.findViewById<TextView>(R.id.tv_tip).text = "购买成功"
            inflate.findViewById<TextView>(R.id.tv_signed_count).let {
                it.gone()
            }
        } else {
            inflate.findViewById<TextView>(R.id.tv_signed_count).let {
                it.visible()
                // For count 12, the text reads as a sentence with 12 rendered in #3c7bfc.
                it.text = Html.fromHtml("当前预约人数<font color='#3c7bfc'>$count</font>人")
            }
        }
        inflate.findViewById<TextView>(R.id.tv_know).setOnClick { dismiss() }
        setContentView(inflate, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
