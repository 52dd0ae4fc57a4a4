package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Unlike the other requests, this one takes JSONObject and converts it with NetUtils.toBody.
 */
suspend fun requestArticleDetail(
    viewModel: HomeViewModel,
    json: JSONObject
): BaseResponse<ArticleDetailRsp> {
    return viewModel.repository.getArticleDetail(NetUtils.toBody(json))
}
