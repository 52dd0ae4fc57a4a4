/*
 * Holds a list of ExamRecord entries, each with an id, name, score text and create_time kept as
 * text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LastPaperExamRecordRsp(var list: ArrayList<ExamRecord> = arrayListOf()) : Serializable {
    data class ExamRecord(
        var id: Int = 0,
        var name: String = "",
        var score: String = "",
        var create_time: String = ""
    ) : Serializable
}
