/*
 * Shows the user's notes in two RecyclerViews, one for question answers and one for course notes,
 * and a TabLayout picks which one is visible. initData starts loadMyNotes on UserViewModel and
 * shows a loading indicator. When myNoteData succeeds, dataObserver hides the indicator and
 * refills quesList and lesList from the answer and course parts of the result. Each adapter holds
 * its list, so the lists are cleared and refilled in place, and each adapter is then notified.
 */
package solleto.com.shenzhi.solleto.content.person.mynote

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.adapter.ExamRecordAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.MyNoteRsp
import solleto.com.shenzhi.solleto.vm.UserViewModel

class MyNoteActivity : BaseActivity() {


    @BindViewModel
    lateinit var vModel : UserViewModel

    private var quesList = arrayListOf<MyNoteRsp.Answer>()
    private var lesList = arrayListOf<MyNoteRsp.Course>()

    private var quesAdapter : ExamRecordAdapter<MyNoteRsp.Answer>? = null
    private var lesAdapter : NoteLessonAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_my_note
    }

    override fun initView() {
        findViewById<TabLayout>(R.id.tab_my_note).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab position 1 shows the lesson notes. Any other position, or a null tab, falls
                // into the else branch and shows the question notes.
                if (tab?.position == 1){
                    findViewById<RecyclerView>(R.id.rv_question_note).gone()
                    findViewById<RecyclerView>(R.id.rv_lesson_note).visible()
                }else{
                    findViewById<RecyclerView>(R.id.rv_question_note).visible()
                    findViewById<RecyclerView>(R.id.rv_lesson_note).gone()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // The item callback takes two arguments and does nothing with them.
        quesAdapter = ExamRecordAdapter(this,quesList){
            _,_ ->
        }
        findViewById<RecyclerView>(R.id.rv_question_note).adapter = quesAdapter
        findViewById<RecyclerView>(R.id.rv_question_note).layoutManager = LinearLayoutManager(this)

        lesAdapter = NoteLessonAdapter(this,lesList)
        findViewById<RecyclerView>(R.id.rv_lesson_note).adapter = lesAdapter
        findViewById<RecyclerView>(R.id.rv_lesson_note).layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        vModel.loadMyNotes()
        // The loading indicator is hidden in the success block of dataObserver.
        showLoading()
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.myNoteData){
            hideLoading()
            quesList.run {
                clear()
                // A null result or a null answer list leaves the question list empty, and course
                // is handled the same way below.
                addAll(it?.answer?: emptyList())
            }
            quesAdapter?.notifyDataSetChanged()
            lesList.run {
                clear()
                addAll(it?.course?: emptyList())
            }
            lesAdapter?.notifyDataSetChanged()
        }
    }
}
