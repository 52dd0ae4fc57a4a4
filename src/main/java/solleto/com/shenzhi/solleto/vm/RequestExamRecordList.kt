/*
 * Suspend extension on UserViewModel that fetches the exam record list from the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.RecordItemRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 *  Description : 获取考试记录列表
 */
suspend fun UserViewModel.requestExamRecordList(json: JSONObject): BaseResponse<ArrayList<RecordItemRsp>?>? {
    // Must be called from a coroutine; the response may be null, and so may its list.
    return repository.getExamRecordList(NetUtils.toBody(json))
}
