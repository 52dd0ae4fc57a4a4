/*
 * Pairs the ques and sub ids in Ques with info, a list of ExamingRsp.Exam questions.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ExamAnalysisRsp(
    var ques: Ques = Ques(),
    var info: ArrayList<ExamingRsp.Exam> = arrayListOf()
) : Serializable {
    data class Ques(var ques_id: Int = 0, var sub_id: Int = 0) : Serializable

    /**
     * ExamingRsp.Exam.result has this type, so each question carries one Result.
     */
    data class Result(
        var answer: String = "",
        var list_id: Int = 0,
        var is_right: Int = 0,
        var user_answer: String = ""
    ) : Serializable
}
