/*
 * Suspend extension on UserViewModel that fetches collected questions from the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.QuestionListRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 *  Description : 获取收藏列表的题目
 */
suspend fun UserViewModel.requestCollectQuestions(json: JSONObject): BaseResponse<QuestionListRsp?>? {
    // The JSON goes through NetUtils.toBody first, and the nullable wrapped response is passed
    // back unchanged.
    return repository.getCollectQuestions(NetUtils.toBody(json))
}
