/*
 * Switches the activity's loading state on when invoked.
 */
package solleto.com.shenzhi.solleto.content.classes

class LoadingStartAction(private val activity: PlayLessonActivity) : () -> Unit {
    override fun invoke() {
        activity.setLoading(true)
    }
}
