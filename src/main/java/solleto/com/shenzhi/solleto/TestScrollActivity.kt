/*
 * Lets the user resize the ll_bottom panel by dragging the ll_drag strip up or down. The panel
 * starts at 75% of screen height. Each move sets it to the height at the start of the drag minus
 * the finger's rawY offset, and lifting the finger keeps the last accepted height as the start for
 * the next drag.
 */
package solleto.com.shenzhi.solleto

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import solleto.com.shenzhi.solleto.utils.MyLog

class TestScrollActivity : AppCompatActivity() {

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_scroll_chang)

        val screenH = ScreenUtils.getScreenHeight().toFloat()
        // oldH is the height at the start of a drag and changes only on ACTION_UP.
        var oldH = screenH * 0.75f
        //指定显示的高度
        setContentHeight(oldH)

        var newH = oldH
        val minHeight = screenH * 0.2f
        val maxHeight = screenH * 0.80f
        var oldY = 0f
        //拖动条用来拖拽
        findViewById<LinearLayout>(R.id.ll_drag).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    oldY = event.rawY
                    MyLog.logI("ACTION_DOWN oldY->$oldY")
                }
                MotionEvent.ACTION_MOVE ->{
                    //向上移动高度为负值，向下移动高度为正值
                    val dY = event.rawY- oldY
                    // With a 2000px screen and oldH 1500, dragging up 200px gives dY -200 and h
                    // 1700, which is above the 1600 maximum, so the move is ignored.
                    val h = oldH-dY
                    // Out-of-range values are dropped, not clamped, so the panel stays at the last
                    // height that was in range.
                    if(h in minHeight..maxHeight){
                        setContentHeight(h)
                        newH = h
                    }
                }
                MotionEvent.ACTION_UP ->{
                    oldH = newH
                    MyLog.logI("ACTION_UP oldH->$oldH")
                }
            }
            // Returning true consumes ACTION_DOWN, so the move and up events keep coming to this
            // listener.
            return@setOnTouchListener true
        }
    }

    private fun setContentHeight(h: Float) {
        MyLog.logI("setContentHeight->$h")
        val viewById = findViewById<LinearLayout>(R.id.ll_bottom)
        val layoutParams = viewById.layoutParams
        // The height is cut to whole pixels, and setting layoutParams again makes the view lay out
        // anew.
        layoutParams.height = h.toInt()
        viewById.layoutParams = layoutParams

    }

}
