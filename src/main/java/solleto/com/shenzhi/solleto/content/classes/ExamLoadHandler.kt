/*
 * Logs the given string, then requests exam data using it with classId, type 4, level and postId,
 * and shows loading.
 */
package solleto.com.shenzhi.solleto.content.classes

import solleto.com.shenzhi.solleto.utils.MyLog

class ExamLoadHandler(private val activity: PlayLessonActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        it.apply {
            MyLog.logI(this)
            activity.examModel.request(activity.classId, 4, this, activity.level, activity.postId)
            activity.showLoading()
        }
    }
}
