/*
 * Builds a body from the JSON via NetUtils.toBody and returns getWrongQuesList's response, whose
 * payload is a nullable list of ExamingRsp.Exam entries.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList
import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun ExamingViewModel.getWrongQuesListRequest(json: JSONObject): BaseResponse<ArrayList<ExamingRsp.Exam>?>? = repository.getWrongQuesList(NetUtils.toBody(json))
