/*
 * Holds exam, a list of Content blocks, each pairing a title and content with ExamingRsp.Exam
 * answers and molecular and denominator counts.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LastPaperExamRsp(var exam: ArrayList<Content> = arrayListOf()) : Serializable {
    data class Content(
        var title: String = "",
        var content: String = "",
        var answer: ArrayList<ExamingRsp.Exam> = arrayListOf(),
        var molecular: Int = 0,
        var denominator: Int = 0
    ) : Serializable
}
