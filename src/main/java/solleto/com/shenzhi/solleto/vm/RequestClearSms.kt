/*
 * Suspending UserViewModel extension that passes the JSON through NetUtils.toBody to
 * repository.getClearSms and returns its response.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.requestClearSms(json: JSONObject): BaseResponse<Any?>? {
    return repository.getClearSms(NetUtils.toBody(json))
}
