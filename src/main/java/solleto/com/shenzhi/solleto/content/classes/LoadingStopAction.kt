/*
 * Switches loading off and sends progress -1 to the resource adapter for its fixed position.
 */
package solleto.com.shenzhi.solleto.content.classes

class LoadingStopAction(private val activity: PlayLessonActivity, private val pos: Int) : () -> Unit {
    override fun invoke() {
        activity.setLoading(false)
        activity.resAdapter?.updateProgress(pos, -1)
    }
}
