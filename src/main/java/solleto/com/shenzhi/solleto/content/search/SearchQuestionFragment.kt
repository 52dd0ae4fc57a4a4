/*
 * Shows paged question search results in a list with pull-to-refresh and load-more. initView
 * builds the adapter over questionList and wires the refresh layout. loadData and refresh reset
 * page to 1, while load-more increments it. Each response lands in the dataObserver callback,
 * which replaces or extends questionList, sets the footer and empty views, and redraws the
 * adapter. The keyword comes from the activity-scoped viewModel, while requests and results go
 * through loadModel.
 */
package solleto.com.shenzhi.solleto.content.search

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_search_content.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.search.adapter.QuestionAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class SearchQuestionFragment : BaseFragment() {
    @BindViewModel
    lateinit var loadModel: SearchViewModel
    private var questionAdapter: QuestionAdapter<SearchRsp.Answer.AnswerItem>? = null
    private val viewModel: SearchViewModel by activityViewModels()
    /**
     * When this is 1, the next response replaces the list. Any larger value appends to it.
     */
    private var page = 1
    /**
     * The adapter is built over this same list, so the observer changes it in place and then calls
     * notifyDataSetChanged.
     */
    private val questionList = arrayListOf<SearchRsp.Answer.AnswerItem>()

    override fun getLayoutId() = R.layout.fragment_search_content

    override fun dataObserver() {
        quickObserveSuccess(loadModel.searchData) {
            hideLoading()
            ll_data_empty.visibility = View.GONE
            tv_show_all.visibility = View.GONE
            // The clear waits for the page-1 response, so old rows stay on screen until new data
            // arrives.
            if (page == 1) {
                questionList.clear()
                if (it?.answer?.list.isNullOrEmpty()) {
                    tv_show_all.visibility = View.GONE
                }
            } else {
                srl_search_content.finishLoadMore()
                if (it?.answer?.list.isNullOrEmpty()) {
                    tv_show_all.visibility = View.VISIBLE
                } else {
                    // fewer than 10 items means the last page was reached
                    if (it!!.answer.list.size < 10) {
                        tv_show_all.visibility = View.VISIBLE
                    }
                }
            }
            // Load-more stays on only for a full page. With 10 items it is enabled; with 7 or none
            // it is disabled.
            if (it?.answer?.list.isNullOrEmpty()){
                srl_search_content.setEnableLoadMore(false)
            }else{
                if (it!!.answer.list.size < 10) {
                    srl_search_content.setEnableLoadMore(false)
                }else{
                    srl_search_content.setEnableLoadMore(true)
                }
            }
            (it?.answer?.list ?: listOf()).let { it1 ->
                questionList.addAll(it1)
            }
            // The keyword is read again on each response, so the adapter follows the current
            // viewModel.keyWord rather than the value given at construction.
            questionAdapter?.keyWord = viewModel.keyWord
            questionAdapter?.notifyDataSetChanged()
            // This checks the accumulated list, so an empty later page keeps the earlier rows and
            // shows only the end-of-list text.
            if (questionList.isEmpty()) {
                ll_data_empty.visibility = View.VISIBLE
                tv_show_all.visibility = View.GONE
            }
        }
    }

    override fun loadData() {
        super.loadData()
        page = 1
        // The 3 is passed unchanged to every search call here.
        loadModel.search(viewModel.keyWord, 3, page)
    }

    override fun initView() {
        val context=requireContext()
        val keyWord=viewModel.keyWord
        questionAdapter = QuestionAdapter(context, keyWord, questionList)
        rv_search_result.adapter = questionAdapter
        rv_search_result.layoutManager = LinearLayoutManager(requireContext())
        val refreshHeader=CommonHeader(requireContext())
        srl_search_content.setRefreshHeader(refreshHeader)

        srl_search_content.setRefreshFooter(ClassicsFooter(requireContext()))
        srl_search_content.setEnableLoadMore(true)
        srl_search_content.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadModel.search(viewModel.keyWord, 3, page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadModel.search(viewModel.keyWord, 3, page)
                // Closes the refresh header after a fixed 500 ms delay, without waiting for the
                // response.
                srl_search_content.finishRefresh(500)
            }

        })
        val layoutParams = ll_data_empty.layoutParams
        // Subtracts 92 dp and the system bars from the screen height. For example, a 2000 px
        // screen at 3x density with a 72 px status bar and a 126 px nav bar gives 2000 − 276 − 72
        // − 126 = 1526 px.
        layoutParams.height =
            ScreenUtils.getScreenHeight() - SizeUtils.dp2px(48F + 44F) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams
    }


}
