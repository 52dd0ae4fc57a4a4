/*
 * Passes a request body to repository.homeCateBanner from a coroutine and returns its wrapped
 * response, which may be null.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.HomeRsp

internal suspend fun HomeViewModel.requestHomeCateBanner(body: RequestBody): BaseResponse<HomeRsp>? {
    return repository.homeCateBanner(body)
}
