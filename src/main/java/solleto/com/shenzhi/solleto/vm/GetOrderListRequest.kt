/*
 * Loads the order list: the JSON goes through NetUtils.toBody into repository.getOrderList.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.getOrderListRequest(json: JSONObject): BaseResponse<ArrayList<OrderRsp>?>? {
    val body = NetUtils.toBody(json)
    // The ArrayList<OrderRsp> payload, like the response itself, may be null.
    return repository.getOrderList(body)
}
