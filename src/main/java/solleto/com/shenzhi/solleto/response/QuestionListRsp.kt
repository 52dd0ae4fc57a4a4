/*
 * Wraps a list of ExamingRsp.Exam questions, empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class QuestionListRsp(var data: ArrayList<ExamingRsp.Exam> = arrayListOf()) : Serializable
