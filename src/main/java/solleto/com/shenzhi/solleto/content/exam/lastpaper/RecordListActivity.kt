/*
 * Shows a paged list of past exam results for one paper or mock, loaded through PaperExamViewModel
 * and displayed with pull-to-refresh and load-more. initData reads paper_id, mock_id and type from
 * the launching intent and requests page 1. A refresh resets the page to 1 and a load-more
 * advances it. Each result arrives through the LiveData observed in dataObserver, which clears
 * recordList on page 1, appends every page, and uses the page size to decide whether more pages
 * can load. Tapping a record opens a result screen chosen by type, passing the record's id.
 */
package solleto.com.shenzhi.solleto.content.exam.lastpaper

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.helper.IntentHelper
import kotlinx.android.synthetic.main.activity_exam_record_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.adapter.ExamRecordAdapter
import solleto.com.shenzhi.solleto.content.exam.mock.GaugeMockResultAty
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.LastPaperExamRecordRsp
import solleto.com.shenzhi.solleto.vm.PaperExamViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class RecordListActivity : BaseActivity() {

    /**
     * Page of the latest request. onRefresh, onLoadMore and the failure handler change it, and
     * dataObserver reads it to tell a first page from a later one.
     */
    private var page: Int = 1
    private var paperId: Int = 0
    private var mockId: Int = 0
    private var type: Int = 0

    private var recordAdapter: ExamRecordAdapter? = null
    /**
     * Handed to the adapter at creation and afterwards only cleared or appended to, never
     * reassigned, with notifyDataSetChanged after each change.
     */
    private var recordList = mutableListOf<LastPaperExamRecordRsp.ExamRecord>()

    @BindViewModel
    lateinit var paperModel: PaperExamViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_record_list
    }

    override fun initView() {
        //上一次的成绩列表
        val mSmartRefreshLayout = srl_last_paper
        mSmartRefreshLayout.setRefreshHeader(CommonHeader(this))
        mSmartRefreshLayout.setEnableLoadMore(true)
        mSmartRefreshLayout.setRefreshFooter(ClassicsFooter(this))
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                paperModel.getRecordList(paperId, mockId, type, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request. If that page fails, the failure handler
                // steps it back, so the next load-more asks for the same page again.
                page++
                paperModel.getRecordList(paperId, mockId, type, page)
            }
        })

        // The lambda's argument is the tapped record's id, forwarded as result_id together with
        // the screen's own type.
        recordAdapter = ExamRecordAdapter(this, recordList) {
            // 类型 6、7 的成绩跳转到量表结果页
            if (type == 6 || type == 7) {
                val intent = Intent(this, GaugeMockResultAty::class.java)
                IntentHelper.fillIntentArguments(intent, "type" to type, "result_id" to it)
                startActivity(intent)
            } else {
                val intent = Intent(this, PaperExamResultAty::class.java)
                IntentHelper.fillIntentArguments(intent, "type" to type, "result_id" to it)
                startActivity(intent)
            }
        }

        val rvExamRecords = rv_exam_records
        rvExamRecords.adapter = recordAdapter
        rvExamRecords.layoutManager = LinearLayoutManager(this)

        //空白视图高度适配（屏幕高度减去标题栏、状态栏和导航栏高度）
        val mLlDataEmpty = ll_data_empty
        val params = mLlDataEmpty.layoutParams
        val titleHeight = SizeUtils.dp2px(44f)
        val statusBarHeight = BarUtils.getStatusBarHeight()
        val navigationBarheight = BarUtils.getNavBarHeight()
        // Worked example: a 2340 px screen at density 3 has a 132 px title. With a 72 px status
        // bar and a 126 px navigation bar, the empty view gets 2340 - 132 - 72 - 126 = 2010 px.
        params.height = ScreenUtils.getScreenHeight() - titleHeight - statusBarHeight - navigationBarheight
        mLlDataEmpty.layoutParams = params
    }

    override fun initData() {
        paperId = intent.getIntExtra("paper_id", 0)
        mockId = intent.getIntExtra("mock_id", 0)
        type = intent.getIntExtra("type", 0)

        // Uses the extras read just above. The result comes back through the observer set up in
        // dataObserver, where the success branch calls hideLoading.
        paperModel.getRecordList(paperId, mockId, type, page)
        showLoading()
    }

    override fun dataObserver() {
        val mRecordLiveData = paperModel.lastPaperRecordData
        quickObserve(mRecordLiveData) {
            onFailure {
                // A failed first page ends the refresh and shows the network-error view. A failed
                // later page rolls the counter back, for example a failure on page 3 leaves page
                // at 2.
                if (page == 1) {
                    srl_last_paper.finishRefresh()
                    ll_net_error.visibility = View.VISIBLE
                } else {
                    page--
                    srl_last_paper.finishLoadMore()
                }
                // A null message is shown as an empty string.
                showDataFail(it ?: "")
            }
            onSuccess {
                // Each success first hides the error, empty and "show all" views. The branches
                // below show again whichever of them applies.
                ll_net_error.visibility = View.GONE
                ll_data_empty.visibility = View.GONE
                tv_show_all.visibility = View.GONE
                hideLoading()

                val totalData = it?.list
                if (page == 1) { //第一页
                    recordList.clear()
                    if (srl_last_paper.isRefreshing) {
                        srl_last_paper.finishRefresh()
                    }

                    if (totalData.isNullOrEmpty()) { //数据为空
                        ll_data_empty.visibility = View.VISIBLE
                        srl_last_paper.setEnableLoadMore(false)  //不允许加载
                    } else {
                        //根据分页大小判断是否允许加载下一页
                        if (it!!.list.size < 10) {
                            srl_last_paper.setEnableLoadMore(false)
                            tv_show_all.visibility = View.VISIBLE
                        } else {
                            srl_last_paper.setEnableLoadMore(true)
                        }
                    }
                } else {                //下面的页
                    srl_last_paper.finishLoadMore()

                    //数据为空
                    if (totalData.isNullOrEmpty()) {
                        srl_last_paper.setEnableLoadMore(false)
                        tv_show_all.visibility = View.VISIBLE
                    } else {
                        if (it!!.list.size >= 10) {
                            srl_last_paper.setEnableLoadMore(true)
                        } else {
                            srl_last_paper.setEnableLoadMore(false)
                            tv_show_all.visibility = View.VISIBLE
                        }
                    }
                }

                // Runs after the page-1 clear, so a refresh replaces the list and later pages
                // extend it. A null response adds nothing.
                recordList.addAll(it?.list ?: emptyList())
                recordAdapter?.notifyDataSetChanged()
            }
        }
    }
}
