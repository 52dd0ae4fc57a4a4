/*
 * Wraps a JSON payload as a request body and passes it to the repository's answer-reset call,
 * returning that call's response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.repository.ExamingRepository
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Suspends, so it must be called from a coroutine.
 */
suspend fun resetSpecialRecordRequest(repository: ExamingRepository, json: JSONObject): BaseResponse<Any> {
    val body: RequestBody = NetUtils.toBody(json)
    return repository.resetAppAnswer(body)
}
