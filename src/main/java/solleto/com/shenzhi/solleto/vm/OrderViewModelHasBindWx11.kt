package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.IsBindRsp
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Suspends until the repository answers, then returns the IsBindRsp without checking it.
 */
suspend fun OrderViewModel.hasBindWxRequest(json: JSONObject): BaseResponse<IsBindRsp> {
    return repository.checkBindWx(NetUtils2.toBody(json))
}
