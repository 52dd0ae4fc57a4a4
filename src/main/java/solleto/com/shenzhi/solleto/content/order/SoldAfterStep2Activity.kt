/*
 * Runs the form for applying for a refund ("type" 1) or a return with refund on one order; only
 * type 2 requires a courier company and tracking number. initData fills the order details from the
 * intent and wires the click handlers, and dataObserver reacts to the view-model results. Reason
 * and company lists are fetched on the first tap, kept, and shown in a ChooseReasonWindow. On
 * submit, picked pictures are uploaded one by one, and the refund is sent once the number of
 * upload results matches the number of picked pictures. Success posts "refresh_order_list", which
 * this screen also observes to close itself.
 */
package solleto.com.shenzhi.solleto.content.order

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity

import androidx.recyclerview.widget.GridLayoutManager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_sold_after_step2.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.ChooseReasonWindow
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.vm.OrderViewModel

class SoldAfterStep2Activity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: OrderViewModel
    @BindViewModel
    lateinit var comModel: CommonViewModel
    private var orderId: Int = 0
    private var bottomWindow: ChooseReasonWindow? = null
    /**
     * Cached choices; an empty list means they have not been fetched yet, so the tap handler
     * requests them instead of opening the picker.
     */
    private val reasons = arrayListOf<RefundReasonRsp.Content>()
    private val companies = arrayListOf<RefundReasonRsp.Content>()
    /**
     * Backing list for PostImgAdapter; empty-string entries are skipped wherever pictures are
     * counted.
     */
    private val resultUrls = arrayListOf<String>()
    /**
     * Upload results gathered for one submit round; cleared before each round starts.
     */
    private val postPictures = arrayListOf<String>()
    /**
     * Stays 0 when the intent has no "type" extra, which gives the return-with-refund title but
     * skips the type 2 checks.
     */
    private var type = 0
    override fun getLayoutId(): Int = R.layout.activity_sold_after_step2

    private fun closeActivity(s: String) {
        finish()
    }

    override fun dataObserver() {
        // The payload is ignored, so any post on this key finishes the screen, including the one
        // sent after a successful submit.
        LiveEventBus.get<String>("refresh_order_list").observe(this, { closeActivity(it) })
        quickObserveSuccess(vModel.reasonsData) {
            hideLoading()
            reasons.clear()
            reasons.addAll(it?.content?:emptyList<RefundReasonRsp.Content>())
            // Opening the picker here means the first tap, which only started the fetch, still
            // shows the list once data arrives.
            bottomWindow = ChooseReasonWindow(this, reasons, callBack = {
                tv_refund_reason.text = it
            })
            bottomWindow?.showAtLocation(tv_refund_reason, Gravity.CENTER, 0, 0)
        }

        quickObserveSuccess(vModel.companiesData) {
            hideLoading()
            companies.clear()
            companies.addAll(it?.content?:emptyList<RefundReasonRsp.Content>())
            bottomWindow = ChooseReasonWindow(this, companies, callBack = {
                tv_refund_company.text = it
            })
            bottomWindow?.showAtLocation(tv_refund_company, Gravity.CENTER, 0, 0)
        }
        // submit once every picked picture has been uploaded
        quickObserveSuccess(comModel.uploadData) {
            // A null result is stored as an empty string but still counts toward the total.
            postPictures.add(it ?: "")
            val imgs = resultUrls.filter {
                it.isNotEmpty()
            }
            // Sizes are compared rather than order. With three picked pictures, the third result
            // makes both sizes 3 and triggers the submit.
            if (postPictures.size == imgs.size) {
                vModel.submitRefund(
                    orderId, type,
                    et_jijian_code.text.toString().trim(), tv_refund_reason.text.toString(),
                    postPictures, et_extra_des.text.toString().trim(), tv_refund_company.text.toString()
                )
            }
        }

        quickObserveSuccess(vModel.submitRefundData) {
            hideLoading()
            ToastUtil.show(this, "申请成功,等待后台审核...")
            // This post reaches the observer registered at the top, which finishes the activity.
            LiveEventBus.get<String>("refresh_order_list").post("")
        }
    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        base_title.setTitleText(if (type == 1) "申请退款" else "申请退货退款")
        // Cast to a nullable type, so a missing extra leaves orderId at 0 and the views unfilled.
        val model = intent.getSerializableExtra("orderModel") as OrderRsp?
        if (model != null) {
            orderId = model.id
            iv_goods_img.load(model.shop_info.icon)
            tv_goods_name.text = model.shop_info.name
            tv_order_no.text = "订单号：${model.pay_osn}"
            tv_goods_price.text = "￥${model.price}"
            tv_goods_count.text = "共${model.number}件"
            tv_if_got.gone()
            tv_refund_price.text = "￥${model.price}"
        }

        tv_refund_reason.setOnClick {
            if (reasons.isEmpty()) {
                vModel.getRefundReasons(type)
                showLoading()
            } else {
                bottomWindow = ChooseReasonWindow(this, reasons, callBack = {
                    tv_refund_reason.text = it
                })
                bottomWindow?.showAtLocation(tv_refund_reason, Gravity.CENTER, 0, 0)
            }
        }
        tv_refund_company.setOnClick {
            if (companies.isEmpty()) {
                vModel.getRefundCompanies()
                showLoading()
            } else {
                bottomWindow = ChooseReasonWindow(this, companies, callBack = {
                    tv_refund_company.text = it
                })
                bottomWindow?.showAtLocation(tv_refund_company, Gravity.CENTER, 0, 0)
            }
        }
        // The seeded empty entry is filtered out before anything is counted or uploaded.
        resultUrls.add("")
        val postAdapter = PostImgAdapter(this, resultUrls)
        rv_post_pics.adapter = postAdapter
        rv_post_pics.layoutManager = GridLayoutManager(this, 5)

        et_extra_des.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only shows the running length as "n/200"; it does not cap the input.
                var size = 0
                if (!s.isNullOrEmpty()) {
                    size = s.length
                }
                tv_input_count.text = "${size}/200"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
        tv_sure_submit.setOnClick {
            if (tv_refund_reason.text.isNullOrEmpty()) {
                ToastUtil.show(this, "请选择退款原因~")
                return@setOnClick
            }
            // The company and tracking number are required only for type 2.
            if (type == 2 && tv_refund_company.text.isNullOrEmpty()) {
                ToastUtil.show(this, "请选择物流公司~")
                return@setOnClick
            }
            if (type == 2 && et_jijian_code.text.isNullOrEmpty()) {
                ToastUtil.show(this, "请输入寄件单号~")
                return@setOnClick
            }
            val imgs = resultUrls.filter {
                it.isNotEmpty()
            }
            // With no pictures the refund is sent at once with an empty list; otherwise the
            // uploadData observer sends it after the last upload.
            if (imgs.isEmpty()) {
                vModel.submitRefund(orderId, type,
                    et_jijian_code.text.toString().trim(), tv_refund_reason.text.toString(),
                    imgs, et_extra_des.text.toString().trim(), tv_refund_company.text.toString())
            } else {
                postPictures.clear()
                imgs.forEach {
                    comModel.upLoadFile(it)
                }
            }
            // The loader covers both paths and is hidden when the submitRefundData observer fires.
            showLoading()
        }
    }
}
