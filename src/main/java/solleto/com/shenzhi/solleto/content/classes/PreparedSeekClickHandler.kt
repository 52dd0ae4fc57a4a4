/*
 * On click, seeks the player to the saved watch_to point and hides the resume prompt. watch_to is
 * multiplied by 1000 before seekTo, so 90 becomes 90000.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.view.View
import android.widget.TextView
import com.telnovel.ktwing.ext.hide
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.VideoRsp

class PreparedSeekClickHandler(val p: PlayLessonActivity, val rsp: VideoRsp) : (View) -> Unit {
    override fun invoke(it: View) {
        p.findViewById<MyVideoPlayer>(R.id.sgp_player)?.seekTo(rsp.data.watch_to * 1000L)
        p.findViewById<TextView>(R.id.tv_watch_to).hide()
    }

}
