/*
 * Shows a bottom sheet of share targets and hands every choice back to the caller. The three
 * social buttons pass a SHARE_MEDIA type, copy link calls copyLink, and the picture button runs an
 * optional callback. The dialog dismisses itself only on cancel, and the callbacks receive it so
 * they can close it. The optional setters return the dialog for chaining.
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

class ShareFriendDialog(mContext: Context, shareClick: ShareClick) : Dialog(mContext) {

    interface ShareClick{
        fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA)
        fun copyLink(dialog: ShareFriendDialog)
    }

    init {
        setContentView(R.layout.dialog_friend_share)
        // The edited attributes are written back so the window spans the full width at the bottom
        // of the screen, sized to its content.
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setBackgroundDrawableResource(R.drawable.bg_fff_rt15)

        //微信分享
        findViewById<LinearLayout>(R.id.ll_wechat_share).setOnClick {
            shareClick.share(this, SHARE_MEDIA.WEIXIN)
        }
        //朋友圈分享
        findViewById<LinearLayout>(R.id.ll_circle_share).setOnClick {
            shareClick.share(this, SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        //QQ分享

        findViewById<LinearLayout>(R.id.ll_qq_share).setOnClick {
            shareClick.share(this, SHARE_MEDIA.QQ)
        }
        //复制链接
        findViewById<LinearLayout>(R.id.ll_copy_link).setOnClick{
            shareClick.copyLink(this)
        }
        //生成图片
        findViewById<LinearLayout>(R.id.ll_create_pic).setOnClick {
            createPic?.invoke()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClick {
            dismiss()
        }
    }

    /**
     * This initialiser runs after the init block, so the callback must be set through
     * setCreatePicClick after construction. Until then the picture button does nothing.
     */
    private var createPic: (() -> Unit)? = null

    fun setCreatePicClick(click: () -> Unit):ShareFriendDialog{
        createPic = click
        return this
    }

    fun setCreatePicShow():ShareFriendDialog{
        findViewById<LinearLayout>(R.id.ll_create_pic).visible()
        return this
    }
}
