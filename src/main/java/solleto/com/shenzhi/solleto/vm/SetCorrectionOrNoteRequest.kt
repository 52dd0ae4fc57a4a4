/*
 * Converts a JSON payload to a request body and sends it through the repository's
 * correction-or-note call, returning that call's response as is.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.repository.ExamingRepository
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun setCorrectionOrNoteRequest(repository: ExamingRepository, json: JSONObject): BaseResponse<Any> {
    val body: RequestBody = NetUtils.toBody(json)
    return repository.setCorrectionOrNote(body)
}
