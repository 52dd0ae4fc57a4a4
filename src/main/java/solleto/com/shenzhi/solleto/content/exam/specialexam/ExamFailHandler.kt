/*
 * Shows a load failure, using an empty string for null, and closes the screen when the message
 * contains "完成练习".
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

class ExamFailHandler(private val activity: SpecialExamActivityOld) : (String?) -> Unit {
    override fun invoke(it: String?) {
        activity.showDataFail(it ?: "")
        if (it != null && it.contains("完成练习")) {
            activity.finish()
        }
    }

}
