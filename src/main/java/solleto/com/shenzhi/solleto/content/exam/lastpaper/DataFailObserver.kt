/*
 * On load failure, shows the message (empty if null), hides loading and closes the screen.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

class DataFailObserver(private val activity: PaperExamActivity) : (String?) -> Unit {
    override fun invoke(it: String?) {
        activity.showDataFail(it ?: "")
        activity.hideLoading()
        activity.finish()
    }
}
