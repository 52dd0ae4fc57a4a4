/*
 * Cancels a refund: NetUtils.toBody turns the JSON into a body for repository.cancelRefund, whose
 * nullable response is returned as is.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.cancelRefundRequest(json: JSONObject): BaseResponse<Any?>? {
    val body = NetUtils.toBody(json)
    return repository.cancelRefund(body)
}
