/*
 * Binds banner images by checking each item's runtime type. HomeRsp.Banner and
 * SubjectDetailRsp.Banner items load their icon or banner field with the extra argument 5, and a
 * tap passes the item to the optional back callback. String items are loaded as they are, centered
 * inside the view, with no click handler. Items of any other type are left unbound.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.widget.ImageView
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.response.SubjectDetailRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Desc: Home頁面輪播圖Adapter
 */

class BannerAdapter<T>(
    val list: List<T>,
    val back: ((T) -> Unit)? = null
) : BannerImageAdapter<T>(list) {
    override fun onBindView(holder: BannerImageHolder?, data: T?, position: Int, size: Int) {

        // The nullable type check also matches a null item, so null lands here, loads a null icon
        // and never invokes back.
        if (data is HomeRsp.Banner?) {
            val bannerImageHolder = holder
            if (bannerImageHolder?.itemView != null) {
                val myHolder = bannerImageHolder

                bannerImageHolder.imageView.load(data?.icon, 5)
                myHolder.itemView.setOnClick {
                    if (data != null) back?.invoke(data)
                }
            }
        } else if (data is String) {
            val bannerImageHolder = holder
            if (bannerImageHolder?.itemView != null) {
                bannerImageHolder.imageView.scaleType=ImageView.ScaleType.CENTER_INSIDE
                bannerImageHolder?.imageView!!.load(data)
            }
        } else if (data is SubjectDetailRsp.Banner) {
            val bannerImageHolder = holder
            if (bannerImageHolder?.itemView != null) {
                val myHolder = bannerImageHolder

                bannerImageHolder.imageView.load(data.banner, 5)
                myHolder.itemView.setOnClick {
                    if (data != null) back?.invoke(data)
                }
            }
        }

    }
}
