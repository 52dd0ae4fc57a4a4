/*
 * Suspending UserViewModel extension that sends NetUtils.toBody(json) to repository.getCollectQues
 * and returns its CollectQuesItemRsp list response.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.CollectQuesItemRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The body is built fresh from json on each call.
 */
suspend fun UserViewModel.requestCollectQues(json: JSONObject): BaseResponse<ArrayList<CollectQuesItemRsp>?>? {
    return repository.getCollectQues(NetUtils.toBody(json))
}
