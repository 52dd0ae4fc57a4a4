/*
 * Suspending UserViewModel extension that returns repository.getCollectArticles for the JSON after
 * NetUtils.toBody; it must run inside a coroutine.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Nothing is caught here, so repository exceptions reach the caller.
 */
suspend fun UserViewModel.requestCollectArticles(json: JSONObject): BaseResponse<ArrayList<ArticleRsp.ArticleItem>?>? {
    return repository.getCollectArticles(NetUtils.toBody(json))
}
