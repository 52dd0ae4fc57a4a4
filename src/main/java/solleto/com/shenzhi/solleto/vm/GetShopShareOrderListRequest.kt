/*
 * Fetches a shop share order list by wrapping the caller's JSON with NetUtils.toBody and calling
 * the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.LinkDetailOrderRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The repository's nullable response is returned as is.
 */
suspend fun DistributionViewModel.getShopShareOrderListRequest(json: JSONObject): BaseResponse<LinkDetailOrderRsp?>? {
    return repository.getShopShareOrderList(NetUtils.toBody(json))
}
