/*
 * Passes an already built request body straight to the repository's getSpecialExam call and
 * returns its response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ExamingRsp

suspend fun ExamingViewModel.getSpecialExamRequest(body: RequestBody): BaseResponse<ExamingRsp?>? = repository.getSpecialExam(body)
