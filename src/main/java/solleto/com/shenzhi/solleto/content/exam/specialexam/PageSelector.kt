/*
 * Jumps the exam ViewPager2 to the given page index at once, without a scroll animation.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import androidx.viewpager2.widget.ViewPager2
import solleto.com.shenzhi.solleto.R

class PageSelector(private val activity: SpecialExamActivityOld) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        activity.findViewById<ViewPager2>(R.id.vp_examing).setCurrentItem(p1, false)
    }
}
