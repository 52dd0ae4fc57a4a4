/*
 * Forwards a prebuilt body to the repository's positions call, with no JSON conversion here.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody

import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.PositionRsp

/**
 * The response and its position data may both be null.
 */
suspend fun HomeViewModel.getPositionsRequest(reqBody: RequestBody): BaseResponse<PositionRsp?>? =
    this.repository.getPositions(reqBody)
