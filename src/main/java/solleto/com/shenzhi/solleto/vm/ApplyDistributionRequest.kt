/*
 * Submits a distribution application by passing the caller's JSON, converted by NetUtils.toBody,
 * to the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun DistributionViewModel.applyDistributionRequest(json: JSONObject): BaseResponse<Any?>? {
    return repository.applyDistribution(NetUtils.toBody(json))
}
