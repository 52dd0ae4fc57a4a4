package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * The address change response carries untyped data and may be null.
 */
suspend fun OrderViewModel.changeOrderAddressRequest(json: JSONObject): BaseResponse<Any?>? {
    val body = NetUtils2.toBody(json)
    return repository.changeOrderAddress(body)
}
