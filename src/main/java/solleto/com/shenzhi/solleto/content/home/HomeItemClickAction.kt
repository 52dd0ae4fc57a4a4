/*
 * Click handler typed as (View) -> Unit that requests a type-1 special exam for its level and id,
 * then shows loading.
 */
package solleto.com.shenzhi.solleto.content.home

import android.view.View


class HomeItemClickAction(
    private val fragment: HomeItemFragment,
    private val level: Int,
    private val id: Int
) : (View) -> Unit {


     override fun invoke(p1: View) {
         fragment.examModel.getSpecialExam(type = 1, level = level, examId = id)
        fragment.showLoading()
    }


}
