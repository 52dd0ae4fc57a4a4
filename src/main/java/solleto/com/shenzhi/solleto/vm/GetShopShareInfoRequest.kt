/*
 * Fetches shop share info from the repository with a body built from an empty JSONObject.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ShareInfoRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Returns the repository result unchanged, null included.
 */
suspend fun DistributionViewModel.getShopShareInfoRequest(): BaseResponse<ShareInfoRsp?>? {
    return repository.getShopShareInfo(NetUtils.toBody(JSONObject()))
}
