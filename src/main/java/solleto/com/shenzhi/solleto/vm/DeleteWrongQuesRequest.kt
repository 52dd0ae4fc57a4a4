/*
 * Converts the JSON with NetUtils.toBody, then passes the result to the repository's
 * deleteWrongQues call.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun ExamingViewModel.deleteWrongQuesRequest(json: JSONObject): BaseResponse<Any?>? = repository.deleteWrongQues(NetUtils.toBody(json))
