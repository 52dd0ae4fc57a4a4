/*
 * Reads the cached paper for paperId into paperCache and, if one exists, deletes that database row
 * while keeping the loaded object.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import solleto.com.shenzhi.solleto.utils.DBUtils
import solleto.com.shenzhi.solleto.utils.MyLog

suspend fun loadCachePaper(activity: PaperExamActivity) {
    activity.paperCache = DBUtils.getExamDao()
        .getCachePaper(activity.paperId, 3)
    activity.paperCache?.run {
        DBUtils.getExamDao().deleteCachePaper(this)
        MyLog.logI("examDao.delete_paper：id=$id")
    }
}
