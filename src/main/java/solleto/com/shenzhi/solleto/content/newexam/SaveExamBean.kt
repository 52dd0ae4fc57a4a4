package solleto.com.shenzhi.solleto.content.newexam

import java.io.Serializable

/**
 * An unfinished practice or paper as kept in Room: its pages, the subject id and the seconds spent.
 */
data class SaveExamBean(
    var exams: ArrayList<ExamBean> = arrayListOf(),
    var subId: Int = 0,
    var hasGoneTime: Long = 0
) : Serializable
