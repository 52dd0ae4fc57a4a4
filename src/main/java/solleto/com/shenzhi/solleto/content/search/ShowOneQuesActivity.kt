/*
 * Shows one question, looked up by id, as the only page of a ViewPager2. initData reads "ques_id"
 * and asks the view model for the question while a loading view is shown. dataObserver takes the
 * returned list, builds a fragment for its first item and puts it in the frags list. The adapter
 * made in initView reads that same list, so notifying it shows the new page. An empty or null
 * result shows a toast and closes the screen.
 */
package solleto.com.shenzhi.solleto.content.search

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.telnovel.ktwing.ext.ToastUtil

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.specialexam.GapFillingFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.MultipleChoiceFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.ShortAnswerFragment
import solleto.com.shenzhi.solleto.content.exam.specialexam.SingleChoiceFragment
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel

class ShowOneQuesActivity : BaseActivity() {

    private val frags = arrayListOf<Fragment>()
    private var fragAdapter: FragmentStateAdapter? = null
    @BindViewModel
    lateinit var vModel: SearchViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_show_one_question
    }

    override fun dataObserver() {
        vModel.questionData.quickObserveSuccess {
            hideLoading()
            if (it == null || it.isEmpty()) {
                with(ToastUtil) { showToast("获取问题内容失败~") }
                finish()
                return@quickObserveSuccess
            }
            // Clearing first means a second emission replaces the page instead of adding a page
            // after it.
            frags.clear()
            val req = SpecialExamAnswerReq(it[0].answer, it[0].id, 0, it[0].key, it[0].score)
            // the last digit of genre selects the question type
            frags.add(
                when (it[0].genre % 10) {
                    // Only the remainder decides the fragment: genre 13 gives 3 and a
                    // single-choice page, genre 26 gives a gap-filling page, and 4, 5, 7, 8, 9 or
                    // 0 fall to short answer.
                    1, 3 -> SingleChoiceFragment.newInstance(it[0], req, true)
                    2 -> MultipleChoiceFragment.newInstance(it[0], req, true)
                    6 -> GapFillingFragment.newInstance(it[0], req, true)
                    else -> ShortAnswerFragment.newInstance(it[0], req, true)
                }
            )
            // The safe call skips the notify if initView has not set the adapter yet.
            fragAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        // With no extra given, id 0 is requested.
        val qid = intent.getIntExtra("ques_id", 0)
        vModel.requestQuestion(qid)
        showLoading()
    }

    override fun initView() {
        fragAdapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = frags.size
            // The stored fragment instance is returned rather than a new one.
            override fun createFragment(position: Int): Fragment = frags[position]
        }
        findViewById<ViewPager2>(R.id.vp_show_ques).adapter = fragAdapter
    }

}
