/*
 * Wraps result_id as text, the same type as ExamingRsp.result_id.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SubmitExamRsp(var result_id: String = "") : Serializable
