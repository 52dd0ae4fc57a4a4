/*
 * Forwards a prebuilt body to the repository's getViceCate call and returns its result unchanged.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody

import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.SubCateRsp

/**
 * Both the response and its SubCateRsp list may be null.
 */
suspend fun HomeViewModel.getViceCateRequest(reqBody: RequestBody):BaseResponse<java.util.ArrayList<SubCateRsp>?>? =
    this.repository.getViceCate(reqBody)
