/*
 * Turns the JSON into a body via NetUtils.toBody and returns getAppEasyExam's response, where both
 * the wrapper and the payload may be null.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun ExamingViewModel.getAppEasyExamRequest(json: JSONObject): BaseResponse<ExamingRsp?>? = repository.getAppEasyExam(NetUtils.toBody(json))
