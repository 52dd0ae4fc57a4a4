package solleto.com.shenzhi.solleto.utils

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/** Shares a web page through UMeng: [setShareContent] sets it, [shareTo] sends it to a platform. */
class ShareUtils(private val activity: Activity) {
    private var web: UMWeb? = null

    /** The page: its link, title, description and thumbnail (an image URL; none when empty). */
    fun setShareContent(url: String, title: String? = null, description: String? = null, bitmapUrl: String? = null): ShareUtils {
        web = UMWeb(url).apply {
            this.title = title
            this.description = description
            if (!bitmapUrl.isNullOrEmpty()) setThumb(UMImage(activity, bitmapUrl))
        }
        return this
    }

    fun shareTo(platform: SHARE_MEDIA) {
        ShareAction(activity).setPlatform(platform).withMedia(web).share()
    }
}
