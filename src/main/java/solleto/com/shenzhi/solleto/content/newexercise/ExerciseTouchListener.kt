/*
 * Passes each touch on a fill-in material view to ExerciseAdapter.dispatchFillingMaterialTouch.
 * Its return value reports whether the event was consumed.
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import solleto.com.shenzhi.solleto.content.newexam.ExamBean

/**
 * The start points are mutable Ref.FloatRef holders, so a value written while handling one event
 * can be read on a later call.
 */
class ExerciseTouchListener(
    val startXRef: Ref.FloatRef,
    val exam: ExamBean,
    val slopX: Float,
    val slopY: Float,
    val holder: RecyclerView.ViewHolder,
    val startYRef: Ref.FloatRef
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return ExerciseAdapter.dispatchFillingMaterialTouch(
            startXRef,
            exam,
            slopX,
            slopY,
            holder,
            startYRef,
            v,
            event
        )
    }
}
