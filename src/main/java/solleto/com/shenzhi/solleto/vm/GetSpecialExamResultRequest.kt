/*
 * Forwards the request body to the repository's getSpecialExamResult call and returns the nullable
 * result wrapper as it is.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ExamResultRsp

suspend fun ExamingViewModel.getSpecialExamResultRequest(body: RequestBody): BaseResponse<ExamResultRsp?>? = repository.getSpecialExamResult(body)
