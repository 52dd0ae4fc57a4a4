/*
 * Feeds the exam ViewPager2 straight from activity.frags, so positions and the page count track
 * that list exactly.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import androidx.viewpager2.adapter.FragmentStateAdapter

class ExamPagerAdapter(private val activity: SpecialExamActivityOld) : FragmentStateAdapter(activity) {
    override fun createFragment(position: Int): BaseExamFrag {
        return activity.frags[position]
    }

    override fun getItemCount(): Int {
        return activity.frags.size
    }

}
