/*
 * Adds an OrderViewModel extension that converts an org.json object to a request body and returns
 * the repository's sureGot response.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * 确认收货请求
 */
suspend fun OrderViewModel.sureGotRequest(json: JSONObject): BaseResponse<Any> {
    val body: RequestBody = NetUtils.toBody(json)
    return repository.sureGot(body)
}
