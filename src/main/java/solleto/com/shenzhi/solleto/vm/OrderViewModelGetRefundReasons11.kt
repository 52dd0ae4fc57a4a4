package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Posts the JSON via NetUtils2.toBody; any exception reaches the calling coroutine.
 */
suspend fun OrderViewModel.refundReasonsRequest(json: JSONObject): BaseResponse<RefundReasonRsp> {
    return repository.getRefundReasons(NetUtils2.toBody(json))
}
