/*
 * Suspend extension on UserViewModel that fetches the user's note list from the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.MyNoteRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 *  Description : 获取我的笔记列表
 */
suspend fun UserViewModel.requestMyNoteList(json: JSONObject): BaseResponse<MyNoteRsp?>? {
    // The caller builds the JSON payload; this function only converts it to a request body.
    return repository.getMyNoteList(NetUtils.toBody(json))
}
