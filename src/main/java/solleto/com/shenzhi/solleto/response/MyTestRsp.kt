/*
 * Holds a total, a Double correct value, and AnswerRe name-with-count pairs in answer_res.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MyTestRsp(
    var sum_res: Int = 0,
    var correct: Double = 0.0,
    var answer_res: ArrayList<AnswerRe> = arrayListOf()
) : Serializable {
    data class AnswerRe(var name: String = "", var num: Int = 0) : Serializable
}
