/*
 * Sets the chosen text size on every page, then refreshes the adapter so all pages redraw.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

class FontSizeAction(private val activity: PaperExamActivity) : (Float) -> Unit {
    override fun invoke(txtSize: Float) {
        activity.examList.forEach { bean ->
            bean.txtSize = txtSize
        }
        activity.exerciseAdapter?.notifyDataSetChanged()
    }
}
