/*
 * Suspending UserViewModel extension that forwards NetUtils.toBody(json) to
 * repository.getCollectBook and returns its BookListRsp.Item list response.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * A null response or a null list inside it passes through as is.
 */
suspend fun UserViewModel.requestCollectBook(json: JSONObject): BaseResponse<ArrayList<BookListRsp.Item>?>? {
    return repository.getCollectBook(NetUtils.toBody(json))
}
