package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.PositionDetailRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Builds the body from JSON with NetUtils.toBody; the response and its detail may be null.
 */
suspend fun HomeViewModel.getPositionDetailRequest(reqBody: JSONObject): BaseResponse<PositionDetailRsp?>? =
    this.repository.getPositionDetail(NetUtils.toBody(reqBody))
