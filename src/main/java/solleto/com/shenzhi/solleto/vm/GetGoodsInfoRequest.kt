/*
 * Fetches goods info by converting the JSON with NetUtils.toBody and calling
 * repository.getShopInfoNew.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.GoodsInfoRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.getGoodsInfoRequest(json: JSONObject): BaseResponse<GoodsInfoRsp?>? {
    val body = NetUtils.toBody(json)
    // The response and its GoodsInfoRsp payload may each be null.
    return repository.getShopInfoNew(body)
}
