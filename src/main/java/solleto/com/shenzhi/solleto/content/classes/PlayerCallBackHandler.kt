/*
 * Passes player events on to the lesson activity. Trial expiry shows the trial-over state, hiding
 * views dismisses an open speed popup, and finishing a video reports watch time and loads the next
 * post id.
 */
package solleto.com.shenzhi.solleto.content.classes

import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.utils.MyLog

class PlayerCallBackHandler(val p: MyVideoPlayer, val m: PlayLessonActivity) : MyVideoPlayer.PlayerCallBack {
    override fun failBack() {
        ToastUtil.showViewToast(p, "drag-试看时间已结束~")
        m.showTryWatchOver()
    }

    override fun hideAllView() {
        MyLog.logI("hideAllView")
        if (m.speedWindow != null) {
            if (m.speedWindow!!.isShowing) {
                m.speedWindow?.dismiss()
            }
        }
    }

    override fun playNext() {
        m.vModel.postWatchTime(m.classId, 0, m.level, m.postId, m.durationTime)
        // It advances only when the list has ids and the current id isn't the last one. If postId
        // is missing from the list, index stays -1 and the first id is loaded.
        if (!m.allPostId.isEmpty() && m.postId != m.allPostId[m.allPostId.size - 1]) {
            var index = -1
            for (i in m.allPostId.indices) {
                if (m.postId == m.allPostId[i]) {
                    index = i
                }
            }
            m.postId = m.allPostId[index + 1]
            if (m.level == 1) {
                m.vModel.getChapterVideo(m.postId)
            } else {
                m.vModel.getSubVideo(m.postId)
            }
            m.showLoading()
            m.vModel.getNoteAndHotLesson(m.classId, m.level, m.postId)
        }
    }

    override fun showAllView() {

    }
}
