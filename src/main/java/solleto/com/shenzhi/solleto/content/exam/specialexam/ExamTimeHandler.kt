/*
 * Runs on the main thread and writes each message's text into tv_exam_time. TimerTick supplies
 * these as formatted mm:ss strings.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.widget.TextView
import solleto.com.shenzhi.solleto.R

@SuppressLint("HandlerLeak")
class ExamTimeHandler(private val activity: SpecialExamActivityOld) : Handler() {
    override fun handleMessage(msg: Message) {
        // msg.obj must be a String or this cast throws.
        activity.findViewById<TextView>(R.id.tv_exam_time).text = (msg.obj as String)
    }

}
