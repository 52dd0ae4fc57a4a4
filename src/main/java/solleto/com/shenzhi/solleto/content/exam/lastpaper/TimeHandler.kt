package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.youth.banner.Banner
import solleto.com.shenzhi.solleto.R

/**
 * Ticks once a second: adds a second to the current question's answer time and to the
 * total exam time, then shows the total as mm:ss.
 */
@SuppressLint("HandlerLeak")
class TimeHandler(private val activity: PaperExamActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        val answerReq =
            activity.examList[activity.findViewById<Banner<*, *>>(R.id.banner_paper_exam).currentItem].answerData
        answerReq.time++
        activity.curTime++
        val minute = activity.curTime / 60
        // For example, 125 seconds shows as 02:05. Minutes are not capped at 59.
        val second = activity.curTime % 60
        activity.findViewById<TextView>(R.id.tv_exam_time).text =
            "${if (minute < 10) "0$minute" else "$minute"}:${if (second < 10) "0$second" else "$second"}"
        // Each tick schedules the next one, so the clock keeps running until messages with this
        // code are removed from the handler.
        sendEmptyMessageDelayed(0x58, 1000)
    }
}
