/*
 * Shows a notice dialog with a plain-text title and an HTML body rendered in a web view, and its
 * confirm button only dismisses it. Views are bound once in init, and both setters return the
 * dialog so they can be chained before show().
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.MyWebView

/**
 * 信息通知dialog
 */
class NoticeDialog(mContext: Context) : Dialog(mContext) {

    private var tvTile: TextView
    private var webContent: MyWebView
    private var tvSure: TextView

    init {
        // Inflating with a null parent drops the root view's layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_for_notice, null)
        tvTile = view.findViewById(R.id.tv_title)
        webContent = view.findViewById(R.id.web_notice_content)
        tvSure = view.findViewById(R.id.tv_know)
        tvSure.setOnClick {
            dismiss()
        }

        setContentView(view)
    }

    fun setContent(content: String): NoticeDialog {
        webContent.loadHtmlData(content)
        return this
    }

    fun setToptitle(top: String): NoticeDialog {
        tvTile.text = top
        return this
    }
}
