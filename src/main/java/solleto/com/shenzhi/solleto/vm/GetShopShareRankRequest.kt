/*
 * Fetches shop share ranking data, passing the caller's JSON through NetUtils.toBody to the
 * repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.RankListRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Returns the repository's response unchanged.
 */
suspend fun DistributionViewModel.getShopShareRankRequest(json: JSONObject): BaseResponse<RankListRsp?>? {
    return repository.getShopShareRank(NetUtils.toBody(json))
}
