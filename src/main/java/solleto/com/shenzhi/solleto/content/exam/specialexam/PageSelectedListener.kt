/*
 * Updates the header of SpecialExamActivityOld's wrong-answer pager whenever the page changes.
 * Each pager position is mapped through wrongsList to an exam index. That index drives the genre
 * text, the counter, the collect icon and curFragment. The pager's offscreen limit is then widened
 * and the next two pages are preloaded.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ExamingRsp

class PageSelectedListener(private val activity: SpecialExamActivityOld) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.findViewById<TextView>(R.id.tv_genre_name).text = activity.exams[activity.wrongsList[position]].genre_name
        // The counter uses the mapped exam index rather than the pager position, so if
        // wrongsList[2] is 7 and frags holds 20, it shows 8/20.
        activity.findViewById<TextView>(R.id.tv_exam_current).text = "${activity.wrongsList[position] + 1}/${activity.frags.size} 题"
        activity.findViewById<ImageView>(R.id.iv_exam_collect).setImageResource(if (activity.exams[activity.wrongsList[position]].collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)


        activity.curFragment = activity.frags[activity.wrongsList[position]]

        // Keep more pages alive as the user moves through the list
        if (activity.findViewById<ViewPager2>(R.id.vp_wrong).offscreenPageLimit < activity.wrongFrags.size - 1) {
            // Raised by 3 on each selection while it is below wrongFrags.size - 1, so the final
            // value can overshoot that bound by up to 2.
            activity.findViewById<ViewPager2>(R.id.vp_wrong).offscreenPageLimit = activity.findViewById<ViewPager2>(R.id.vp_wrong)
                .offscreenPageLimit + 3
        }
        // Preload the next two pages
        if (position + 1 < activity.wrongFrags.size) {
            (activity.wrongFrags[position + 1] as BaseExamFrag).loadData()
        }
        // Each bound check stops preloading past the end, so the last two positions preload one
        // page or none.
        if (position + 2 < activity.wrongFrags.size) {
            (activity.wrongFrags[position + 2] as BaseExamFrag).loadData()
        }
    }

}
