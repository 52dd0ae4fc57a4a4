/*
 * Builds JSON request bodies for order, payment, refund, review and group-buy calls, and starts
 * each call through superLaunch. Each public method of OrderViewModel fills a fresh JSON object
 * from its arguments and fixed keys. It then passes superLaunch the CommonLiveData field for that
 * operation and a request block. The block calls an extension function that turns the JSON into a
 * request body and calls OrderRepository. Screens observe the fields and trigger the methods. The
 * only outside state read is UserCache.lastCity in submitOrder.
 */
package solleto.com.shenzhi.solleto.vm

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.OrderRepository
import solleto.com.shenzhi.solleto.response.GoodsInfoRsp
import solleto.com.shenzhi.solleto.response.IsBindRsp
import solleto.com.shenzhi.solleto.response.OrderDetailRsp
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.response.PayResultRsp
import solleto.com.shenzhi.solleto.response.PinOrderRsp
import solleto.com.shenzhi.solleto.response.RecommendMinusRsp
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.response.SubmitOrderRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * One CommonLiveData field per operation, so observers of one call never see another call's
 * result.
 */
class OrderViewModel : BaseViewModel<OrderRepository>() {
    val goodsInfoData = CommonLiveData<GoodsInfoRsp>()

    val recommendMinusData = CommonLiveData<RecommendMinusRsp>()

    val submitOrderData = CommonLiveData<SubmitOrderRsp>()

    val resultData = CommonLiveData<PayResultRsp>()

    val orderListData = CommonLiveData<ArrayList<OrderRsp>>()

    val orderDetailData = CommonLiveData<OrderDetailRsp>()

    /**
     * Any-typed fields serve operations whose reply body is not used as a typed model here.
     */
    val cancelOrderData = CommonLiveData<Any>()

    val changeAddressData = CommonLiveData<Any>()

    val sureGotData = CommonLiveData<Any>()

    val hasBindWxData = CommonLiveData<IsBindRsp>()

    /**
     * reasonsData and companiesData share RefundReasonRsp because both are filled by
     * repository.getRefundReasons and differ only in the name key sent.
     */
    val reasonsData = CommonLiveData<RefundReasonRsp>()

    val companiesData = CommonLiveData<RefundReasonRsp>()

    val submitRefundData = CommonLiveData<Any>()

    val cancelRefundData = CommonLiveData<Any>()

    val pinOrderListData = CommonLiveData<PinOrderRsp>()

    val evaluateData = CommonLiveData<Any>()


    /**
     * Uses Gson's JsonObject instead of org.json so picList can be embedded as a real JSON array
     * via toJsonTree. An empty list leaves imgList out of the body entirely rather than sending
     * [].
     */
    fun goEvaluate(content: String, picList: List<String>, orderId: Int) {
        val jsonObj = JsonObject()
        if (picList.isNotEmpty()) {
            jsonObj.add("imgList", Gson().toJsonTree(picList))
        }
        jsonObj.addProperty("app", "solleto")
        jsonObj.addProperty("content", content)
        // is_show and number are sent as the same constants on every review, whatever the
        // arguments.
        jsonObj.addProperty("is_show", 1)
        jsonObj.addProperty("number", 5)
        jsonObj.addProperty("order_id", orderId)
        superLaunch(evaluateData) {
            request { goEvaluateRequest(jsonObj) }
        }
    }

    fun hasBindWx() {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("pay_type", 1)
        }
        superLaunch(hasBindWxData) {
            request { hasBindWxRequest(jsonObj) }
        }
    }

    fun recommendCodeMinus(extendId: String, goodsType: Int, goodsId: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("extend_id", extendId)
            it.put("shop_type", goodsType)
            it.put("id", goodsId)
        }
        superLaunch(recommendMinusData) {
            request { recommendCodeMinusRequest(jsonObj) }
        }
    }

    fun submitOrder(
        goodsId: Int,
        goodsType: Int,
        addressId: Int,
        payType: Int,
        recommendCode: String,
        couponId: Int,
        buyType: Int,
        orderId: Int = 0,
        pinId: Int = 0
    ) {
        // Optional keys are added only under their conditions, so the server sees them missing
        // rather than zero or empty.
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("id", goodsId)
            it.put("address_id", addressId)
            it.put("buy_type", buyType)
            it.put("number", 1)
            it.put("pay_type", payType)
            it.put("shop_type", goodsType)
            // pin_id goes out only for buyType 3. For example, buyType 3 with pinId 7 sends
            // "pin_id":7, while buyType 1 with pinId 7 sends no pin_id key.
            if (buyType == 3) {
                it.put("pin_id", pinId)
            }
            // A couponId of 0 or below means no coupon, and the key is omitted.
            if (couponId > 0) {
                it.put("coupon", couponId)
            }
            // When lastCity or its id is null, org.json's put with a null value removes the key,
            // so area is simply absent.
            it.put("area", UserCache.lastCity?.id)
            if (recommendCode.isNotEmpty()) {
                it.put("extend_id", recommendCode)
            }
            // orderId defaults to 0, which keeps order_id out of the body. A positive value sends
            // it.
            if (orderId > 0) {
                it.put("order_id", orderId)
            }
        }
        superLaunch(submitOrderData) {
            request { submitOrderRequest(jsonObj) }
        }
    }

    /**
     * mailCom defaults to tradeNo, so unless a caller passes it, mail_com and mail_trade carry the
     * same string. Every key except imgList is always sent, including an empty reason.
     */
    fun submitRefund(
        orderId: Int,
        type: Int,
        tradeNo: String,
        value: String,
        picList: List<String>,
        extraReason: String,
        mailCom: String = tradeNo
    ) {
        val jsonObj = JsonObject()

        jsonObj.addProperty("app", "solleto")
        jsonObj.addProperty("order_id", orderId)
        jsonObj.addProperty("sales_type", type)
        jsonObj.addProperty("mail_com", mailCom)
        jsonObj.addProperty("mail_trade", tradeNo)
        jsonObj.addProperty("value", value)
        if (picList.isNotEmpty()) {
            jsonObj.add("imgList", Gson().toJsonTree(picList))
        }
        jsonObj.addProperty("reason", extraReason)
        superLaunch(submitRefundData) {
            request { submitRefundRequest(jsonObj) }
        }
    }

    fun sureGot(orderId: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("id", orderId)
        }
        superLaunch(sureGotData) {
            request { sureGotRequest(jsonObj) }
        }
    }

    fun cancelOrder(orderId: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("order_id", orderId)
        }
        superLaunch(cancelOrderData) {
            request { cancelOrderRequest(jsonObj) }
        }
    }

    fun cancelRefund(orderId: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("order_id", orderId)
        }
        superLaunch(cancelRefundData) {
            request { cancelRefundRequest(jsonObj) }
        }
    }

    fun changeOrderAddress(orderId: Int, addressId: Int) {
        val jsonObj = JSONObject()
        jsonObj.put("app", "solleto")
        jsonObj.put("id", orderId)
        jsonObj.put("address_id", addressId)
        superLaunch(changeAddressData) {
            request { changeOrderAddressRequest(jsonObj) }
        }
    }

    /**
     * The body carries only order_id. The outcome is published to resultData as PayResultRsp.
     */
    fun checkResult(orderId: Int) {
        val jsonObj = JSONObject().also {
            it.put("order_id", orderId)
        }
        superLaunch(resultData) {
            request { checkResultRequest(jsonObj) }
        }
    }

    /**
     * pin_id is always 0 here, and order_id is sent even when the caller passes 0.
     */
    fun getGoodsInfo(goodsType: Int, goodsId: Int, orderId: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("pin_id", 0)
            it.put("order_id", orderId)
            it.put("shop_type", goodsType)
            it.put("id", goodsId)

        }
        superLaunch(goodsInfoData) {
            request { getGoodsInfoRequest(jsonObj) }
        }
    }

    fun getOrderDetail(orderId: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("order_id", orderId)
        }
        superLaunch(orderDetailData) {
            request { getOrderDetailRequest(jsonObj) }
        }
    }

    /**
     * The page size is fixed at 10. The page argument is passed through untouched, so its
     * numbering follows whatever the server expects.
     */
    fun getOrderList(status: Int, page: Int) {
        val jsonObj = JSONObject().also {
            it.put("app", "solleto")
            it.put("status", status)
            it.put("page", page)
            it.put("limit", 10)
        }
        superLaunch(orderListData) {
            request { getOrderListRequest(jsonObj) }
        }
    }

    fun getPinOrderList(status: Int, page: Int) {
        val jsonObj = JSONObject().also {
            it.put("status", status)
            it.put("page", page)
            it.put("limit", 10)
        }
        superLaunch(pinOrderListData) {
            request { pinOrderListRequest(jsonObj) }
        }
    }

    /**
     * Shares the endpoint with getRefundReasons. Only the name value selects the list returned.
     */
    fun getRefundCompanies() {
        val jsonObj = JSONObject().also {
            it.put("name", "Express_Delivery")
        }
        superLaunch(companiesData) {
            request { refundCompaniesRequest(jsonObj) }
        }
    }

    fun getRefundReasons(type: Int) {
        // Only type 1 selects Refund_Reason. Every other value, including 0 or unknown types,
        // falls through to Refund_Return_Reason.
        val name = when (type) {
            1 -> "Refund_Reason"
            else -> "Refund_Return_Reason"
        }
        val jsonObj = JSONObject().also {
            it.put("name", name)
        }
        superLaunch(reasonsData) {
            request { refundReasonsRequest(jsonObj) }
        }
    }

}

/**
 * Posts the JSON via NetUtils.toBody and returns the repository response unchanged.
 */
suspend fun OrderViewModel.pinOrderListRequest(json: JSONObject): BaseResponse<PinOrderRsp> {
    return repository.getOrderPinList(NetUtils.toBody(json))
}

/**
 * Same repository call as refundReasonsRequest. The caller's name key is what makes the server
 * return delivery companies instead of reasons.
 */
suspend fun OrderViewModel.refundCompaniesRequest(json: JSONObject): BaseResponse<RefundReasonRsp> {
    return repository.getRefundReasons(NetUtils.toBody(json))
}

/**
 * Posts the JSON via NetUtils.toBody; any exception reaches the calling coroutine.
 */
suspend fun OrderViewModel.refundReasonsRequest(json: JSONObject): BaseResponse<RefundReasonRsp> {
    return repository.getRefundReasons(NetUtils.toBody(json))
}

/**
 * Takes a Gson JsonObject rather than org.json, so GsonUtils serializes it instead of
 * NetUtils.toBody.
 */
suspend fun OrderViewModel.goEvaluateRequest(json: JsonObject): BaseResponse<Any> {
    // OkHttp's toRequestBody wraps the serialized string with the media type from
    // NetUtils.getMediaType. No NetUtils.toBody conversion is involved.
    return repository.setUserEvaluate(
        GsonUtils.toJson(json).toRequestBody(
            NetUtils.getMediaType()
        )
    )
}

suspend fun OrderViewModel.hasBindWxRequest(json: JSONObject): BaseResponse<IsBindRsp> {
    return repository.checkBindWx(NetUtils.toBody(json))
}

suspend fun OrderViewModel.recommendCodeMinusRequest(json: JSONObject): BaseResponse<RecommendMinusRsp> {
    return repository.recommendCodeMinus(NetUtils.toBody(json))
}

/**
 * The order submission goes to repository.userOrderSet, and its SubmitOrderRsp is returned as is
 * for submitOrderData.
 */
suspend fun OrderViewModel.submitOrderRequest(json: JSONObject): BaseResponse<SubmitOrderRsp> {
    return repository.userOrderSet(NetUtils.toBody(json))
}
