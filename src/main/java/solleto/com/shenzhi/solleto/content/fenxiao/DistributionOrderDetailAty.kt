/*
 * Shows one distribution order's details. initData reads the order id from the launching intent,
 * asks DistributionViewModel for the detail and shows a loading indicator. The observer set up in
 * dataObserver receives the response, hides loading, ends any pull-to-refresh, and fills the
 * status, share counts, conversion rates, amounts, buyer and times. Pull-to-refresh sends the same
 * request with the stored orderId, so it depends on initData having set that id first.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_distribution_order_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.DistributionOrderDetailRsp
import solleto.com.shenzhi.solleto.vm.DistributionViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class DistributionOrderDetailAty: BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_distribution_order_detail

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    /**
     * Stays empty when the intent carries no "order_id"; the request is still sent with the empty
     * id.
     */
    private var orderId: String = ""

    override fun initData() {
        orderId = intent.getStringExtra("order_id") ?: ""
        vModel.getOrderDetail(orderId)
        // Loading is hidden only by the detail observer, so each request here must eventually
        // produce a success emission.
        showLoading()
    }

    override fun initView() {
        srl_order_detail.setRefreshHeader(CommonHeader(this@DistributionOrderDetailAty))
        // The refresh layout passed in is not used; the refresh is ended from the observer once
        // data arrives.
        srl_order_detail.setOnRefreshListener {
            refreshOrderDetail(it)
        }
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.orderDetailLiveData()) {
            // Loading and refresh are cleared before the null checks, so an empty response still
            // stops both spinners but leaves earlier view values in place.
            hideLoading()
            if (srl_order_detail.isRefreshing) {
                srl_order_detail.finishRefresh()
            }
            if (it == null) {
                return@quickObserveSuccess
            }
            val data = it.list ?: return@quickObserveSuccess
            // 状态（1：已查看，2：已购买，3：已确定，4：已退款）
            when(data.status) {
                1 -> {
                    tv_status_text.text = "已查看"
                    tv_status_text.setTextColor(ContextCompat.getColor(this, R.color.color_febb40))}
                2 -> {
                    tv_status_text.text = "已购买"
                    tv_status_text.setTextColor(ContextCompat.getColor(this, R.color.color_3c7bfc))
                }
                3 -> {
                    tv_status_text.text = "已确定"
                    tv_status_text.setTextColor(ContextCompat.getColor(this, R.color.color_01b389))
                }
                4 -> {
                    tv_status_text.text = "已退款"
                    tv_status_text.setTextColor(ContextCompat.getColor(this, R.color.color_ff4e4e))
                }
                5 -> {
                    tv_status_text.text = "已取消"
                    tv_status_text.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
                }
            }
            tv_goods_name.text = data.shop.name
            tv_share_month.text = "本月分享数：${data.month_share}次"
            tv_share_all.text = "总分享数：${data.sum_share}次"
            // Rounds to two decimals by adding 0.5 after multiplying by 100 and truncating. For
            // example, 12.346 becomes 1234.6 + 0.5 = 1235.1, truncated
            // to 1235, and is shown as 12.35%. Negative values truncate toward zero.
            tv_change_month.text = Html.fromHtml("本月转换率：<font color='#3c7bfc'>${(( (data.month_zhuanhuan * 100 + 0.5).toInt() ) / 100.0)}%</font>")
            // Uses the same two-decimal rounding as the monthly rate above.
            tv_change_all.text = Html.fromHtml("总转换率：<font color='#3c7bfc'>${(( (data.zhuanhuan * 100 + 0.5).toInt() ) / 100.0)}%</font>")
            tv_order_money.text = "￥${data.order_money}"
            // The earning row's divider, label and amount are shown only when the cached share
            // flag equals 1.
            if (UserCache.getIsShare() == 1) {
                v_11.show()
                tv_11.show()
                tv_get_money.show()
                tv_get_money.text = "￥${data.money}"
            } else {
                v_11.hide()
                tv_11.hide()
                tv_get_money.hide()
            }

            tv_user_account.text = data.user.nickname
            tv_order_no.text = data.order_sn
            // Times arrive in seconds and are scaled to milliseconds for SimpleDateFormat, which
            // uses the default locale and time zone; for example, 90 becomes 90000 ms.
            tv_create_time.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(data.create_time.times(1000))
            // The pay time field is filled from update_time.
            tv_pay_time.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(data.update_time.times(1000))
        }
    }

    private fun refreshOrderDetail(it: RefreshLayout) {
        vModel.getOrderDetail(orderId)
        showLoading()
    }

}
