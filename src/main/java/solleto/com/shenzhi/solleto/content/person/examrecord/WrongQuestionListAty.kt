/*
 * Loads the wrong-question list for an exam result and subject given in the intent, then shows it
 * in a RecyclerView. The request uses consolidateMode, which initView reads from the "ifgg" extra,
 * so initView must run before initData or the default of 1 is sent. Each non-empty result replaces
 * the adapter's backing list and is also stored in BaseApplication.selectExamRsp, which onDestroy
 * clears.
 */
package solleto.com.shenzhi.solleto.content.person.examrecord

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_wrong_question_list.*

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.search.adapter.QuestionAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel

/**
 * Desc     : 错题榜
 */
class WrongQuestionListAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: ExamingViewModel

    private var type = 0
    private var resultId = 0
    private var subId = 0

    private var adapter: QuestionAdapter<ExamingRsp.Exam>? = null

    private var consolidateMode = 1

    private val examList = arrayListOf<ExamingRsp.Exam>()

    override fun getLayoutId(): Int {
        return R.layout.activity_wrong_question_list
    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        resultId = intent.getIntExtra("result_id", 0)
        subId = intent.getIntExtra("sub_id", 0)
        vModel.getWrongQuesList(consolidateMode, type, resultId, subId)
        showLoading()
    }

    override fun dataObserver() {
        vModel.wrongQuesListData.quickObserveSuccess {
            hideLoading()
            // Hides the loading indicator before this check, so a null or empty reply still ends
            // the loading state but leaves the current rows and the shared list as they are.
            if (it.isNullOrEmpty()) {
                return@quickObserveSuccess
            }
            examList.clear()
            examList.addAll(it)
            adapter?.notifyDataSetChanged()
            BaseApplication.selectExamRsp.setExamList(it)
        }
    }

    override fun initView() {
        consolidateMode = intent.getIntExtra("ifgg", 1)
        // Mode 1 shows the unconsolidated title, and any other value shows the consolidated one.
        tv_title.text = if (consolidateMode==1){
            "我的错题（未巩固）"
        }else{
            "我的错题（已巩固）"
        }

        tv_sub_title.text = intent.getStringExtra("sub_title")

        iv_title_back.setOnClick {
            onBackPressed()
        }
        // The adapter holds examList itself, so the clear-and-add in dataObserver followed by
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = QuestionAdapter(this@WrongQuestionListAty, "", examList)
        rv_wrong_list.adapter = adapter
        rv_wrong_list.layoutManager = LinearLayoutManager(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared list so it does not outlive this screen.
        BaseApplication.selectExamRsp.setExamList(null)
    }
}
