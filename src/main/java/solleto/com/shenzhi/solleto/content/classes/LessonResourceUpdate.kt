/*
 * Forwards each progress value to the resource adapter at the fixed position, and does nothing
 * without an adapter.
 */
package solleto.com.shenzhi.solleto.content.classes

class LessonResourceUpdate(private val activity: PlayLessonActivity, private val pos: Int) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.resAdapter?.updateProgress(pos, value)
    }
}
