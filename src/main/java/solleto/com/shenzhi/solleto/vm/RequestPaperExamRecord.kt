/*
 * Suspend extension on UserViewModel that fetches exam records for a paper from the repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.PaperRecordItemRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 *  Description : 获取试卷考试记录
 */
suspend fun UserViewModel.requestPaperExamRecord(json: JSONObject): BaseResponse<ArrayList<PaperRecordItemRsp>?>? {
    // The JSON is converted with NetUtils.toBody; both the response and its record list may be
    // null.
    return repository.getPaperExamRecord(NetUtils.toBody(json))
}
