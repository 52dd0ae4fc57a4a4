/*
 * Passes a ready request body straight to the repository's exam submission call and returns its
 * typed response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.repository.ExamingRepository
import solleto.com.shenzhi.solleto.response.SubmitExamRsp

/**
 * Takes a prebuilt RequestBody rather than JSON, so the caller does the encoding.
 */
suspend fun submitAnswerRequest(repository: ExamingRepository, body: RequestBody): BaseResponse<SubmitExamRsp> {
    return repository.submitSpecialExam(body)
}
