package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.RestMoneyRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * No fields are sent, but an empty JSON object still goes through NetUtils.toBody.
 */
suspend fun DistributionViewModel.getCommissionRequest(): BaseResponse<RestMoneyRsp?>? {
    return repository.getCommission(NetUtils.toBody(JSONObject()))
}
