package solleto.com.shenzhi.solleto.request

import java.io.Serializable

/**
 * One answer of a practice/paper, posted (through Gson) in submitAnswer's "data" array.
 */
data class SpecialExamAnswerReq(
    var answer: String = "",
    var list_id: Int = 0,
    var is_right: Int = 3,
    var key: Int = 0,
    var score: String = "",
    var user_answer: String = "",
    var user_answers: List<String> = arrayListOf(),
    var time: Long = 0,
    var subject_id: Int = 0,
    var questions: Int = 0
) : Serializable
