package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.GoodsInfoRsp
import solleto.com.shenzhi.solleto.response.IsBindRsp
import solleto.com.shenzhi.solleto.response.OrderDetailRsp
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.response.PayResultRsp
import solleto.com.shenzhi.solleto.response.PinOrderRsp
import solleto.com.shenzhi.solleto.response.RecommendMinusRsp
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.response.SubmitOrderRsp

/**
 *<pre>
 * desc : 订单接口仓库
 *</pre>
 */
class OrderRepository {

    /**订单列表*/
    suspend fun getOrderList(body: RequestBody): BaseResponse<ArrayList<OrderRsp>> = ServiceFactory.service.getOrderList(body)

    /**订单详情*/
    suspend fun getOrderDetail(body: RequestBody): BaseResponse<OrderDetailRsp> = ServiceFactory.service.getOrderDetail(body)

    /**确认已收货*/
    suspend fun sureGot(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.sureGot(body)

    /**修改收货地址*/
    suspend fun changeOrderAddress(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.changeOrderAddress(body)

    /**取消订单*/
    suspend fun cancelOrder(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.cancelOrder(body)

    /**提交订单*/
    suspend fun userOrderSet(body: RequestBody): BaseResponse<SubmitOrderRsp> = ServiceFactory.service.userOrderSet(body)

    /**退款原因列表*/
    suspend fun getRefundReasons(body: RequestBody): BaseResponse<RefundReasonRsp> = ServiceFactory.service.getRefundReasons(body)

    /**提交退款*/
    suspend fun submitRefund(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.submitRefund(body)

    /**取消退款*/
    suspend fun cancelRefund(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.cancelRefund(body)

    /**获取支付结果*/
    suspend fun checkPayResult(body: RequestBody): BaseResponse<PayResultRsp> = ServiceFactory.service.checkPayResult(body)

    /**拼单列表*/
    suspend fun getOrderPinList(body: RequestBody): BaseResponse<PinOrderRsp> = ServiceFactory.service.getOrderPinList(body)

    /**推荐码优惠*/
    suspend fun recommendCodeMinus(body: RequestBody): BaseResponse<RecommendMinusRsp> = ServiceFactory.service.recommendCodeMinus(body)

    /**获取商品信息*/
    suspend fun getShopInfoNew(body: RequestBody): BaseResponse<GoodsInfoRsp> = ServiceFactory.service.getShopInfoNew(body)

    /**检测是否绑定了微信*/
    suspend fun checkBindWx(body: RequestBody): BaseResponse<IsBindRsp> = ServiceFactory.service.checkBindWx(body)

    /**添加订单评价*/
    suspend fun setUserEvaluate(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.setUserEvaluate(body)
}
