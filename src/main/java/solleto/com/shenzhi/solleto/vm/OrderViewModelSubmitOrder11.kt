package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.SubmitOrderRsp
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Posts the order JSON to userOrderSet, and callers must handle any exceptions.
 */
suspend fun OrderViewModel.submitOrderRequest(json: JSONObject): BaseResponse<SubmitOrderRsp> {
    return repository.userOrderSet(NetUtils2.toBody(json))
}
