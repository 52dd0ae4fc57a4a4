/*
 * Requests all shop share orders, forwarding the caller's JSON as the body via NetUtils.toBody.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.OrderListRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The result, possibly null, is passed straight back.
 */
suspend fun DistributionViewModel.getShopShareOrderAllRequest(json: JSONObject): BaseResponse<OrderListRsp?>? {
    return repository.getShopShareOrderAll(NetUtils.toBody(json))
}
