/*
 * Queries payment status: the JSON is converted by NetUtils.toBody and sent through
 * repository.checkPayResult.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.PayResultRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.checkResultRequest(json: JSONObject): BaseResponse<PayResultRsp?>? {
    val body = NetUtils.toBody(json)
    // Both the response and its PayResultRsp payload may be null.
    return repository.checkPayResult(body)
}
