/*
 * Text view that hands its gaps to a FillSpanController. makeGapFill passes the text and answers
 * list to it, setAnswers sends each answer by index, and a span click goes first to the controller
 * and then to the FillClick listener.
 */
package solleto.com.shenzhi.solleto.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

/**
 * 自定义题目TextView
 */
class GapFillTextView(context: Context, attr: AttributeSet): AppCompatTextView(context, attr) {
    private var answers: ArrayList<String> = ArrayList()
    private var controller: FillSpanController? =null
    private var clickListener:FillClick? = null

    init {
        controller = FillSpanController(context)
        controller?.setSpanClick(object: FillSpanController.FillTextSpanClickListener {
            override fun clickSpan(tv: TextView?, index: Int, span: FillReplaceSpan?) {
                controller?.setData(index)
                clickListener?.gapFill(index)
            }
        })
    }

    /**
     * 创建自定义题目
     * @param text 原文本
     */
    fun makeGapFill(text:String){
        // Every "_____" is removed first, so "a _____ b" becomes "a  b". The controller gets the
        // list answers holds at this moment, which is empty until setAnswers runs.
        controller?.makeData(this, text.replace("_____",""), answers)
    }

    /**
     * 设置用户的答案
     */
    fun setAnswers(answers: ArrayList<String>){
        this.answers=answers
        answers.forEachIndexed { index, s -> controller?.setData(s,index) }
    }

    /**
     * 题目Span点击事件
     */
    interface FillClick{
        fun gapFill(id:Int)
    }
}
