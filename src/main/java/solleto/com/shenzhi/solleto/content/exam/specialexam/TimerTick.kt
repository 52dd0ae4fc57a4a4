/*
 * Each run adds one second to curTime, sends it as mm:ss to timeHandler, and reposts itself after
 * 1 s, so one post starts an endless loop.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.os.Message

class TimerTick(private val activity: SpecialExamActivityOld) :
    Runnable {
    override fun run() {
        activity.curTime += 1
        val minutes = activity.curTime / 60
        val seconds = activity.curTime % 60
        val msg = Message()
        // For example, curTime 75 gives "01:15", and minutes of 100 or more print three digits.
        msg.obj = "${if (minutes < 10) "0$minutes" else minutes}" + ":" +
                "${if (seconds < 10) "0$seconds" else seconds}"
        activity.timeHandler.sendMessage(msg)
        activity.timeHandler.postDelayed(this, 1000)
    }


}
