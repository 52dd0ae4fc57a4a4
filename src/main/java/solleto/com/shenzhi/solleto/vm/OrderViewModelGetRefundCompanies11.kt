package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Uses the same repository call as refundReasonsRequest, so both return RefundReasonRsp.
 */
suspend fun OrderViewModel.refundCompaniesRequest(json: JSONObject): BaseResponse<RefundReasonRsp> {
    return repository.getRefundReasons(NetUtils2.toBody(json))
}
