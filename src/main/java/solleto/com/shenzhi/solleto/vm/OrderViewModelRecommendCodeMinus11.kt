package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.RecommendMinusRsp
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Returns the repository response as is, because no error handling happens here.
 */
suspend fun OrderViewModel.recommendCodeMinusRequest(json: JSONObject): BaseResponse<RecommendMinusRsp> {
    return repository.recommendCodeMinus(NetUtils2.toBody(json))
}
