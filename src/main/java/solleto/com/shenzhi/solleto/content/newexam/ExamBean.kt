package solleto.com.shenzhi.solleto.content.newexam

import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import java.io.Serializable

/**
 * One page of a practice or paper: the question, the answer being built for it, and the page's own
 * state (analysis shown, note, gap answers, text size, material height). A guide page (isGuide)
 * carries its part in guideBean instead of a question.
 */
data class ExamBean(
    var examData: ExamingRsp.Exam = ExamingRsp.Exam(),
    var answerData: SpecialExamAnswerReq = SpecialExamAnswerReq(),
    var showAnalysis: Boolean = false,
    var user_answer: ArrayList<String> = arrayListOf(),
    var isGuide: Boolean = false,
    var guideBean: LastPaperExamRsp.Content = LastPaperExamRsp.Content(),
    var myNote: String = "",
    var myNoteIndex: Int = 0,
    var fillAnswers: ArrayList<String> = arrayListOf(),
    var partIndex: Int = 0,
    var partLength: Int = 0,
    var txtSize: Float = 16f,
    var contentHeight: Float = 0f
) : Serializable
