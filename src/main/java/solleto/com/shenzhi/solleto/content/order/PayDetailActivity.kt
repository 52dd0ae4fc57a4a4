/*
 * Shows the result of a payment for the order id passed as "orderId". initData starts
 * OrderViewModel.checkResult and shows a loading indicator. dataObserver's success handler hides
 * it and fills in pay method, payment number and time. One button opens the order list and closes
 * this screen; the other only closes it.
 */
package solleto.com.shenzhi.solleto.content.order

import android.content.Intent
import android.widget.TextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.OrderViewModel

class PayDetailActivity : BaseActivity() {
    @BindViewModel
    lateinit var viewModel: OrderViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_detail
    }
    override fun initView() {

        findViewById<TextView>(R.id.tv_go_order).setOnClick {
            // finish runs after starting the list, so going back from the order list does not
            // return to this result.
            startActivity(Intent(this, OrderListAty::class.java))
            finish()
        }

        findViewById<TextView>(R.id.tv_continue_buy).setOnClick {
            finish()
        }
    }
    override fun initData() {
        // A missing extra yields 0, which is passed to checkResult unchanged.
        val orderId = intent.getIntExtra("orderId", 0)
        viewModel.checkResult(orderId)
        // Paired with hideLoading in the success observer below.
        showLoading()
    }
    override fun dataObserver() {
        viewModel.resultData.quickObserveSuccess {
            hideLoading()
            if(it != null){
                findViewById<TextView>(R.id.tv_pay_type).text =
                    when(it.data.pay_type){
                        1 -> "微信支付"
                        2 -> "支付宝支付"
                        3 -> "苹果支付"
                        4 -> "余额支付"
                        else -> ""
                }
                findViewById<TextView>(R.id.tv_pay_no).text = it.data.pay_osn
                findViewById<TextView>(R.id.tv_pay_time).text = it.data.pay_time
            }
        }
    }
    /**
     * Overrides BaseActivity's bar colour and dark-font flag for this screen only.
     */
    override var barColor = R.color.color_3c7bfc


    override var isDarkFont = false
}
