/*
 * Fetches distribution order detail, turning the caller's JSON into the request body with
 * NetUtils.toBody before calling the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.DistributionOrderDetailRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Fields in json are not checked here.
 */
suspend fun DistributionViewModel.getShopShareOrderDetailRequest(json: JSONObject): BaseResponse<DistributionOrderDetailRsp?>? {
    return repository.getShopShareOrderDetail(NetUtils.toBody(json))
}
