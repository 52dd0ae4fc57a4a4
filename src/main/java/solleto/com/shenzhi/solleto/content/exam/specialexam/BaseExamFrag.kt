/*
 * Times how long an exam question page is on screen and reacts to events on the app bus. mHandler,
 * created in initData, runs timeCount, which adds one to curPageTime each second while the
 * fragment is resumed. onPause stops the timer, and when answerData.is_right is 3 it copies the
 * seconds into answerData.time. Subclasses provide showAnalysis, notifyNotes and settingSize. A
 * text-size event calls settingSize, and a submit event shows the analysis and stops the timer.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.os.Handler
import com.jeremyliao.liveeventbus.LiveEventBus
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note

/**
 * @Description:    考试的基类
 *
 */
abstract class BaseExamFrag : BaseFragment() {


    // 当前条目的用时（秒）
    var curPageTime = 0L

    // 计时用的Handler
    private var mHandler: Handler? = null
    // 是否显示解析
    var showAnalysis = false
    // 试题
    var examData = ExamingRsp.Exam() //考试题信息

    // 答题记录
    var answerData =
        SpecialExamAnswerReq()
    /**
     * The runnable posts itself again after each tick, so one post keeps it counting until
     * removeCallbacks. curPageTime is never reset here, so time adds up across pause and resume.
     */
    private val timeCount = object : Runnable {
        override fun run() {
            // 总时间累加
            curPageTime++
            //主线程上执行定时器
            mHandler?.postDelayed(this, 1000)
        }
    }

    override fun dataObserver() {

        // 设置字体大小
        LiveEventBus.get<Float>("setting_exam_text_size").observe(this
        ) {
            settingSize(it)
        }
        LiveEventBus.get<String>("special_submit_state")
            .observe(this ) {
                // 展示解析部分
                showAnalysis()
                // 关闭时间控制器
                cancelTime()
            }

    }

    override fun initData() {
        mHandler = Handler()
    }

    abstract fun showAnalysis()
    abstract fun notifyNotes(newNote: Note)
    abstract fun settingSize(size: Float)

    // 增加笔记
    open fun addNote(curNote: String = "") {
        // 发送添加笔记的通知
        LiveEventBus.get<String>("add_note_window").post(curNote)
    }

    /**
     * 停止计时
     */
    open fun cancelTime() {
        mHandler?.removeCallbacks(timeCount)

    }

    override fun onPause() {
        super.onPause()
        // 关闭时间控制器
        mHandler?.removeCallbacks(timeCount)
        // 记录答题时间
        if (answerData.is_right == 3) {
            // For any other is_right value, answerData.time is left unchanged.
            answerData.time = curPageTime
        }
    }

    /**
     * 考试页面回来继续计时
     */
    override fun onResume() {
        super.onResume()
        // 传进 Runnable 对象, 开始计时
        mHandler?.postDelayed(timeCount, 1000)
    }



}
