/*
 * Broadcasts a chosen exam text size on the "setting_exam_text_size" LiveEventBus channel.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import com.jeremyliao.liveeventbus.LiveEventBus

object TextSizePoster : (Float) -> Unit {

    override fun invoke(p1: Float) {
        LiveEventBus.get<Float>("setting_exam_text_size").post(p1)

    }
}
