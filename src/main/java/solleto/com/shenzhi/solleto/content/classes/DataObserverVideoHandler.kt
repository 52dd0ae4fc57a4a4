/*
 * Fills the lesson screen from one video response; a null response only hides the loading view.
 * The total duration goes to the activity, the download button is enabled unless the video name is
 * already in UserCache.loadFileNames, and the player is set up with a cache file named after the
 * video. Trial limits are applied, then playback starts and VideoPlayCallBack is registered. One
 * second later the catalog selection is recomputed against postId.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.annotation.SuppressLint
import android.widget.TextView
import java.io.File
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.response.VideoRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class DataObserverVideoHandler(private val activity: PlayLessonActivity) : (VideoRsp?) -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke(rsp: VideoRsp?) {
        activity.hideLoading()
        rsp?.apply {
            // VideoPlayCallBack.onPrepared reads curVideoTotal to bound its resume offer, so it is
            // stored before playback starts.
            activity.curVideoTotal = rsp.data.count_time

            // Only the enabled state differs between the branches, and the click handler is
            // attached in both cases.
            if (UserCache.loadFileNames.contains(rsp.data.video_name)) {
                activity.findViewById<TextView>(R.id.tv_download).text = ""
                activity.findViewById<TextView>(R.id.tv_download).isEnabled = false
            } else {
                activity.findViewById<TextView>(R.id.tv_download).text = ""
                activity.findViewById<TextView>(R.id.tv_download).isEnabled = true
            }
            activity.findViewById<TextView>(R.id.tv_download).setOnClick(DownloadClickHandler(activity, rsp))

            // The cache file path is <externalCacheDir>/videoCache/<video_name>, and mkdir creates
            // only that last directory.
            val cachePath = activity.externalCacheDir?.absolutePath + "/videoCache"
            val f = File(cachePath)
            if (!f.exists()) {
                f.mkdir()
            }
            val cFile = File(cachePath + "/" + rsp.data.video_name)

            activity.findViewById<MyVideoPlayer>(R.id.sgp_player)?.setUp(rsp.data.video_text, true, cFile, rsp.data.name)

            // The limit applies only when the lesson is not owned (isHad false), is_price is not 1
            // and is_try is 2. try_time is converted from seconds to milliseconds, so 30 becomes
            // 30000; in every other case 0 is passed.
            if (!activity.isHad && rsp.data.is_price != 1 && rsp.data.is_try == 2) {
                activity.findViewById<MyVideoPlayer>(R.id.sgp_player)?.setCanWatchTime(rsp.data.try_time * 1000)
            } else {
                activity.findViewById<MyVideoPlayer>(R.id.sgp_player)?.setCanWatchTime(0)
            }

            activity.findViewById<MyVideoPlayer>(R.id.sgp_player)?.startPlayLogic()
            activity.findViewById<MyVideoPlayer>(R.id.sgp_player).setVideoAllCallBack(VideoPlayCallBack(activity, rsp))
            activity.findViewById<TextView>(R.id.tv_name).text = rsp.data.name

            // Shows minutes and seconds without zero padding, so 125 gives "2:5" and 3725 gives
            // "62:5".
            activity.findViewById<TextView>(R.id.tv_time).text = "${rsp.data.count_time / 60}:${rsp.data.count_time % 60}"

            // Mark the catalog entries that contain the current lesson as selected
            activity.findViewById<TextView>(R.id.tv_name).postDelayed({
                                                                          // Runs 1000 ms later on tv_name's message queue.
                                                                          // Each top-level entry is cleared and then set again
                                                                          // only when one of its children matches postId.
                                                                          for (one in activity.cataList) {
                                                                              one.isSelect = false
                                                                              // At level 1 the chapter ids are compared. At other
                                                                              // levels the sub-item ids are compared, and a match
                                                                              // marks its chapter and its top entry too.
                                                                              if (activity.level == 1) {
                                                                                  one.courseChapter.forEach {
                                                                                      it.isSelect = it.id == activity.postId
                                                                                      if (it.id == activity.postId) {
                                                                                          one.isSelect = true
                                                                                      }
                                                                                  }
                                                                              } else {
                                                                                  one.courseChapter.forEach {
                                                                                      it.isSelect = false
                                                                                      it.courseSub.forEach { v ->
                                                                                          v.isSelect = v.id == activity.postId
                                                                                          if (v.id == activity.postId) {
                                                                                              one.isSelect = true
                                                                                              it.isSelect = true
                                                                                          }
                                                                                      }
                                                                                  }
                                                                              }
                                                                          }
                                                                          // The adapter is redrawn only after every flag has
                                                                          // been rewritten.
                                                                          activity.catalogAdapter?.notifyDataSetChanged()
                                                                      }, 1000)
        }
    }
}
