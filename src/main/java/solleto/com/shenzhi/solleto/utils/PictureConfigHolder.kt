/*
 * Gives the album picker a default style and an image engine that sends every picture load to
 * Glide. The engine is one private object, so each createImageEngine call returns the same
 * instance. Its loaders differ only in sizing: natural size, caller-bounded, 180-pixel square
 * bitmap covers, and 200-pixel square cropped grid cells.
 */
package solleto.com.shenzhi.solleto.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.ActivityCompatHelper

/**
 * What the album picker (PictureSelector) is set up with: its look and a Glide image engine.
 */
object PictureConfigHolder {

    /**
     * A new, unmodified PictureSelectorStyle on every call.
     */
    fun getStyle() = PictureSelectorStyle()

    fun createImageEngine(): ImageEngine = GlideEngine

    /** Loads the picker's pictures with Glide, skipping screens that are closing. */
    private object GlideEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            if (ActivityCompatHelper.assertValidRequest(context)) Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
            if (ActivityCompatHelper.assertValidRequest(context)) {
                // override makes Glide decode to maxWidth by maxHeight instead of the view's
                // measured size.
                Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
            }
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
            if (ActivityCompatHelper.assertValidRequest(context)) {
                // asBitmap yields a still frame, so animated album covers do not play.
                Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
            }
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            if (ActivityCompatHelper.assertValidRequest(context)) {
                Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
            }
        }

        /**
         * Pause and resume act on Glide's requests for that context without the validity check the
         * loaders use.
         */
        override fun pauseRequests(context: Context) {
            Glide.with(context).pauseRequests()
        }

        override fun resumeRequests(context: Context) {
            Glide.with(context).resumeRequests()
        }
    }
}
