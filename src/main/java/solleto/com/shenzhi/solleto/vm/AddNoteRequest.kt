/*
 * Forwards a prepared request body to the repository's addUserNote call and returns its possibly
 * null response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.AddNoteRsp

suspend fun ExamingViewModel.addNoteRequest(body: RequestBody): BaseResponse<AddNoteRsp?>? = repository.addUserNote(body)
