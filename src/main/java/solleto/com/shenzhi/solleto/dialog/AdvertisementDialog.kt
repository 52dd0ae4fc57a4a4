/*
 * Builds a dialog that shows the given banners as a looping carousel. The constructor does all the
 * setup: it inflates the layout, binds an adapter that forwards item taps to bannerClick, styles
 * the circle indicator and wires the close icon to dismiss, and only then installs the view as the
 * dialog's content.
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.BannerAdapter
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class AdvertisementDialog(mContext: Context,fragment: FragmentActivity,list: List<HomeRsp.Banner>,bannerClick:(HomeRsp.Banner) -> Unit) : Dialog(mContext,R.style.advertise_dialog) {


    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_advertisement, null)
        val adapter = BannerAdapter(list, bannerClick)
        val banner = view.findViewById<Banner<HomeRsp.Banner, BannerAdapter<HomeRsp.Banner>>>(R.id.advertise_banner)
        // Passing the activity lets the banner react to that activity's lifecycle events.
        banner.addBannerLifecycleObserver(fragment)// 添加生命周期观察者
            .setAdapter(adapter)
        view.findViewById<Banner<*, *>>(R.id.advertise_banner)
            .setLoopTime(2000)
        banner.setIndicator(CircleIndicator(mContext))
        banner.setIndicatorNormalColorRes(R.color.color_f2f7ff)
        banner.setIndicatorSelectedColorRes(R.color.color_3c7bfc)
        val tvClose = view.findViewById<ImageView>(R.id.iv_close_advertise)
        tvClose.setOnClick {
            dismiss()
        }
        setContentView(view)
    }

}
