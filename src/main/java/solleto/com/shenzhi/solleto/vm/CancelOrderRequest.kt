/*
 * Cancels an order by converting the JSON with NetUtils.toBody and returning
 * repository.cancelOrder's nullable response unchanged.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.cancelOrderRequest(json: JSONObject): BaseResponse<Any?>? {
    val body = NetUtils.toBody(json)
    return repository.cancelOrder(body)
}
