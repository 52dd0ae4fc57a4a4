/*
 * Adapts a short-answer question's captured touch state to View.OnTouchListener, handing each
 * event to QuesAdapter.touchShortAnswer.
 */
package solleto.com.shenzhi.solleto.content.person.mynote

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class ShortAnswerTouchListener(val downXRef: Ref.FloatRef, val question: QuestionBean, val downX: Float, val downY: Float, val holder: RecyclerView.ViewHolder, val downYRef: Ref.FloatRef) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Its Boolean becomes the onTouch result, which tells Android whether the event was
        // consumed.
        return QuesAdapter.touchShortAnswer(downXRef, question, downX, downY, holder, downYRef, v, event)
    }
}
