/*
 * Shows a bitmap in a full-screen dialog with three share rows and a cancel button. Each share row
 * passes the dialog itself and a SHARE_MEDIA value to the caller's ShareClick, so the caller
 * performs the share and decides when to dismiss. Cancel dismisses directly. The layout must be
 * set first, because the later findViewById calls look up views in it.
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.socialize.bean.SHARE_MEDIA
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

class ShareGaugeDialog(mContext: Context, bitmap: Bitmap, shareClick: ShareClick) :
        Dialog(mContext) {

    init {
        setContentView(R.layout.dialog_share_gauge)
        val lp = window?.attributes
        window?.decorView?.let {
            // Horizontal padding is zeroed so the MATCH_PARENT width reaches the screen edges. Top
            // and bottom padding are kept.
            it.setPadding(0, it.paddingTop, 0, it.paddingBottom)
        }
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // The modified attributes are assigned back to the window so the new size takes effect.
        window?.attributes = lp
        findViewById<ImageView>(R.id.iv_show_gauge).setImageBitmap(bitmap)
        findViewById<LinearLayout>(R.id.ll_wechat_share).setOnClick {
            shareClick.share(this, SHARE_MEDIA.WEIXIN)
        }
        findViewById<LinearLayout>(R.id.ll_circle_share).setOnClick {
            shareClick.share(this, SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        findViewById<LinearLayout>(R.id.ll_qq_share).setOnClick {
            shareClick.share(this, SHARE_MEDIA.QQ)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClick {
            dismiss()
        }
    }

    /**
     * The dialog is passed to the callback so the callback can dismiss it after sharing.
     */
    interface ShareClick {
        fun share(dialog: ShareGaugeDialog, type: SHARE_MEDIA)
    }
}
