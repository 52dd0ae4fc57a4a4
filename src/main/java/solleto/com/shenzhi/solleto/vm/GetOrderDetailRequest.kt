/*
 * Loads one order's detail: NetUtils.toBody converts the JSON, and repository.getOrderDetail
 * performs the call.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.OrderDetailRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.getOrderDetailRequest(json: JSONObject): BaseResponse<OrderDetailRsp?>? {
    val body = NetUtils.toBody(json)
    // Callers must handle a null response as well as a null OrderDetailRsp.
    return repository.getOrderDetail(body)
}
