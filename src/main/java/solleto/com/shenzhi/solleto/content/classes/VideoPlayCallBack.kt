/*
 * Handles the player's prepared event for one video response. If watch_to lies strictly between 0
 * and the activity's curVideoTotal, it shows a jump-back offer as HH:MM:SS; tapping the offer goes
 * to WatchToClickHandler. It then notifies the full-window player and sends message 66 to the
 * activity's timeHandler.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.annotation.SuppressLint
import android.widget.TextView
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.VideoRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class VideoPlayCallBack(private val activity: PlayLessonActivity, private val rsp: VideoRsp) :
    GSYSampleCallBack() {
    @SuppressLint("SetTextI18n", "SetTextI18n")
    override fun onPrepared(url: String?, vararg objects: Any) {

        val curVideoTotal = activity.curVideoTotal
        val watchTo = rsp.data.watch_to
        // Offer to jump back to the last watched position
        if (watchTo in 1 until curVideoTotal) {
            (activity.findViewById<TextView>(R.id.tv_watch_to)).show()
            // For example, watch_to 3725 gives hours 1, minutes 2 and seconds 5, which is shown as
            // "01:02:05".
            val hours = rsp.data.watch_to / 3600
            val minutes = (rsp.data.watch_to - hours * 3600) / 60
            val seconds = rsp.data.watch_to % 60
            val timeText =
                "${(if (hours < 10) "0$hours" else "$hours")}:${(if (minutes < 10) "0$minutes" else "$minutes")}:${(if (seconds < 10) "0$seconds" else "$seconds")}"
            activity.findViewById<TextView>(R.id.tv_watch_to).text =
                "$timeText，点击观看此处"

            activity.findViewById<TextView>(R.id.tv_watch_to).setOnClick(WatchToClickHandler(activity, rsp))
            // The offer hides itself after 8000 ms whether or not it was tapped.
            activity.findViewById<TextView>(R.id.tv_watch_to).postDelayed(
                {
                    (activity.findViewById<TextView>(R.id.tv_watch_to)).hide()
                },
                8000
            )
        }
        val mFullWindowPlayer = activity.findViewById<MyVideoPlayer>(R.id.sgp_player).fullWindowPlayer
        mFullWindowPlayer?.onPrepared()
        activity.timeHandler?.sendEmptyMessage(66)
    }
}
