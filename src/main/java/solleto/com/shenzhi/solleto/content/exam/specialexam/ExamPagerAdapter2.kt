/*
 * Feeds a ViewPager2 from activity.wrongFrags, with position mapped directly to list index and
 * count equal to its size.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import androidx.viewpager2.adapter.FragmentStateAdapter

class ExamPagerAdapter2(private val activity: SpecialExamActivityOld) :
    FragmentStateAdapter(activity) {
    override fun createFragment(position: Int): BaseExamFrag {
        return activity.wrongFrags[position]
    }

    override fun getItemCount(): Int {
        return activity.wrongFrags.size
    }


}
