/*
 * Changes an order's address: NetUtils.toBody turns the JSON into a body for
 * repository.changeOrderAddress, whose response is returned directly.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.changeOrderAddressRequest(json: JSONObject): BaseResponse<Any?>? {
    val body = NetUtils.toBody(json)
    return repository.changeOrderAddress(body)
}
