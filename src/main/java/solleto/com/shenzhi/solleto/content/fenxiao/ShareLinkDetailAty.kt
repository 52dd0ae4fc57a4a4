/*
 * Shows the detail screen for one distribution share link. initView sets up the order list and the
 * empty placeholder, and initData sends two requests keyed by the intent's "id" extra.
 * dataObserver then fills the stats header and the order list as each result arrives. Both
 * observers call hideLoading, so whichever result comes first dismisses the loading started in
 * initData.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.text.Html
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.activity_share_link_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.LinkDetailOrderAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.LinkDetailOrderRsp
import solleto.com.shenzhi.solleto.vm.DistributionViewModel

/**
 * 分销 - 分销链接详情页
 */
class ShareLinkDetailAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    private var adapter: LinkDetailOrderAdapter? = null

    /**
     * The adapter holds this same instance, so rows appear only after items are added here and
     * notifyDataSetChanged runs.
     */
    private var orderList = ArrayList<LinkDetailOrderRsp.LinkDetailOrderItem>()


    override fun getLayoutId() = R.layout.activity_share_link_detail

    override fun initView() {
        // The three views are shown only when UserCache reports 1; any other value hides them.
        if (UserCache.getIsShare() == 1) {
            ll_common0.show()
            tv_common.show()
            ll_common.show()
        } else {
            ll_common0.hide()
            tv_common.hide()
            ll_common.hide()
        }

        adapter = LinkDetailOrderAdapter(this@ShareLinkDetailAty, orderList)
        rv_order.adapter = adapter
        rv_order.layoutManager = LinearLayoutManager(this)

        ll_data_empty.apply {
            val params = layoutParams
            // Sets the empty placeholder's height to 200dp at runtime.
            params.height = SizeUtils.dp2px(200f)
            layoutParams = params
        }
    }

    override fun initData() {
        // If the extra is missing, the fallback "0" is still sent to both requests.
        val id = intent.getStringExtra("id") ?: "0"
        vModel.requestShareLinkDetail(id)
        vModel.requestLinkDetailOrders(id)
        showLoading()
    }

    override fun dataObserver() {
        vModel.shareLinkDetailResult().quickObserveSuccess {
            hideLoading()
            if (null != it) {
                tv_goods_name.text = it.shop_data.name
                tv_share_month.text = "本月分享数：${it.month_share}次"
                tv_share_all.text = "总分享数：${it.sum_share}次"
                // Rounds the rate to two decimals, for example 3.456 gives 345.6 + 0.5 = 346.1,
                // which truncates to 346 and becomes 3.46, shown in blue as "3.46%".
                tv_change_month.text = Html.fromHtml("本月转换率：<font color='#3c7bfc'>${((it.month_zhuanhuan * 100) + 0.5).toInt() / 100.0}%</font>")
                tv_change_all.text = Html.fromHtml("总转换率：<font color='#3c7bfc'>${((it.zhuanhuan * 100) + 0.5).toInt() / 100.0}%</font>")
                tv_price.text = it.shop_data.price
                tv_commission.text = "￥${it.commission}"
                tv_select_commission.text = it.money
                tv_unselect_commission.text = it.unsettled
            }
        }
        vModel.linkDetailOrderResult().quickObserveSuccess {
            hideLoading()

            // Items are appended rather than replaced, and a null result adds nothing. If the list
            // is still empty the placeholder is shown; otherwise the show-all label appears.
            orderList.addAll(it?.list ?: listOf())
            if (orderList.isEmpty()) {
                ll_data_empty.show()
            } else {
                tv_show_all.show()
            }

            adapter?.notifyDataSetChanged()
        }
    }
}
