/*
 * Hands the request body to the repository's setUserCollect call and returns its untyped response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse

suspend fun ExamingViewModel.collectExamRequest(body: RequestBody): BaseResponse<Any?>? = repository.setUserCollect(body)
