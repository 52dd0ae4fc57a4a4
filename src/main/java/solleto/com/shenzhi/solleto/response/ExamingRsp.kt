/*
 * Describes a set of questions: result_id and sub_id identify it, and data lists each question as
 * Exam. Exam is shared by ExamAnalysisRsp, LastPaperExamRsp and QuestionListRsp and holds an
 * ExamAnalysisRsp.Result, so a field change here reaches all of them.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ExamingRsp(
    var result_id: String = "",
    var sub_id: Int = 0,
    var data: ArrayList<Exam> = arrayListOf()
) : Serializable {
    /**
     * note and user_answer are nullable, unlike the other fields, so code reading them must handle
     * null.
     */
    data class Exam(
        var id: Int = 0,
        var key: Int = 0,
        var partIndex: Int = 0,
        var partLength: Int = 0,
        var title: String = "",
        var new_title: String = "",
        var text: String = "",
        var new_text: String = "",
        var genre: Int = 0,
        var genre_name: String = "",
        var genre_text: String = "",
        var level2_genre_name: String = "",
        var option: ArrayList<Option> = arrayListOf(),
        var new_option: Option = Option(),
        var option_name: Option = Option(),
        var answer: String = "",
        var analysis: String = "",
        var pivots: ArrayList<String> = arrayListOf(),
        var note: ArrayList<Note>? = arrayListOf(),
        var collect: Int = 0,
        var source_name: String = "",
        var right_rate: String = "",
        var score: String = "",
        var subject_id: Int = 0,
        var user_answer: String? = "",
        var user_options: String = "",
        var video: String = "",
        var sys_create: String = "",
        var ifgg: Int = 0,
        var result: ExamAnalysisRsp.Result = ExamAnalysisRsp.Result()
    ) : Serializable

    /**
     * Holds up to six option texts, a to f, plus option_name; Exam uses this type for its option
     * list, new_option and option_name.
     */
    data class Option(
        var option_name: String = "",
        var a: String = "",
        var b: String = "",
        var c: String = "",
        var d: String = "",
        var e: String = "",
        var f: String = ""
    ) : Serializable
}
