/*
 * Passes an already built request body straight to the repository's piece data call.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody

import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.PieceRsp

/**
 * Both the response and its list may be null.
 */
suspend fun HomeViewModel.getPieceDataRequest(reqBody: RequestBody): BaseResponse<java.util.ArrayList<PieceRsp>?>? =
    this.repository.getPieceData(reqBody)
