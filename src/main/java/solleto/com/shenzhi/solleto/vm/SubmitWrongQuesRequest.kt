/*
 * Encodes a JSON payload as a request body and sends it through the repository's wrong-question
 * submission call, returning its response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.repository.ExamingRepository
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun submitWrongQuesRequest(repository: ExamingRepository, json: JSONObject): BaseResponse<Any> {
    val body: RequestBody = NetUtils.toBody(json)
    return repository.submitWrongQues(body)
}
