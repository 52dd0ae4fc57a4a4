/*
 * Suspending fetch of articles that passes the request body to the view model's repository and
 * returns its response as-is.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ArticleRsp

suspend fun requestArticles(
    viewModel: HomeViewModel,
    body: RequestBody
): BaseResponse<ArticleRsp> {
    return viewModel.repository.getArticles(body)
}
