package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * The caller builds the whole body, and any failure from api is not caught here.
 */
suspend fun DistributionViewModel.applyDistributionRequest(json: JSONObject): BaseResponse<Any?>? {
    return repository.applyDistribution(NetUtils2.toBody(json))
}
