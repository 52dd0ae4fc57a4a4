/*
 * Starts an after-sales request by showing the order passed in the serializable extra
 * "orderModel". Its two choices both open SoldAfterStep2Activity with that same order, adding
 * "type" 1 from rl_only_money or 2 from rl_money_and_goods. The page closes itself when a
 * "refresh_order_list" event arrives on LiveEventBus.
 */
package solleto.com.shenzhi.solleto.content.order

import android.content.Intent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.gone
import kotlinx.android.synthetic.main.activity_sold_after_step1.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.load

class SoldAfterStep1Activity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_sold_after_step1

    override fun initData() {
        // If the extra is missing, the views keep their layout defaults, but both click handlers
        // still start step 2 with a null orderModel.
        val orderRsp = intent.getSerializableExtra("orderModel") as OrderRsp?
        if (orderRsp != null) {
            iv_goods_img.load(orderRsp.shop_info.icon)
            tv_goods_name.text = orderRsp.shop_info.name
            tv_order_no.text = "订单号：" + orderRsp.pay_osn
            tv_goods_price.text = "￥" + orderRsp.price
            tv_goods_count.text = "共" + orderRsp.number + "件"
            // tv_if_got is hidden only when an order was passed in.
            tv_if_got.gone()
        }

        rl_only_money.setOnClick {
            val intent = Intent(this, SoldAfterStep2Activity::class.java)
            // Sends the same order on, so step 2 can tell the choice apart only by "type".
            IntentHelper.fillIntent(
                intent,
                arrayOf<Pair<String, Any?>>(
                    "orderModel" to orderRsp,
                    "type" to 1
                )
            )
            startActivity(intent)
        }

        rl_money_and_goods.setOnClick {
            val intent = Intent(this, SoldAfterStep2Activity::class.java)
            IntentHelper.fillIntent(
                intent,
                arrayOf<Pair<String, Any?>>(
                    "orderModel" to orderRsp,
                    "type" to 2
                )
            )
            startActivity(intent)
        }

    }

    /**
     * 订阅数据格式：  主题名  和  类型
     */
    override fun dataObserver() {

        // 收到刷新订单列表的事件后关闭页面
        LiveEventBus.get<String>("refresh_order_list").observe(this, { s -> finish() })

    }

}
