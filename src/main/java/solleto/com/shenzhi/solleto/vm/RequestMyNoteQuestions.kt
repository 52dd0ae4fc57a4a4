/*
 * Suspend extension on UserViewModel that fetches the questions in the user's notes from the
 * repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.QuestionListRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 *  Description : 获取我的笔记中的题目
 */
suspend fun UserViewModel.requestMyNoteQuestions(json: JSONObject): BaseResponse<QuestionListRsp?>? {
    // Returns the repository's wrapped result as is, with no local error handling.
    return repository.getMyNoteQuestions(NetUtils.toBody(json))
}
