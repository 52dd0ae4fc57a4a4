/*
 * Shows paged lesson search results for the keyword held in an activity-scoped view model, sending
 * the requests through a separately bound view model. loadData and pull-to-refresh reset to page 1
 * and search, while load-more increments the page first. dataObserver merges each reply into the
 * list the adapter reads, then toggles the empty view, the show-all label and load-more. The page
 * field links each request to how its reply is handled.
 */
package solleto.com.shenzhi.solleto.content.search

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_search_content.view.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonContentAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class SearchLessonFragment : BaseFragment() {

    @BindViewModel
    lateinit var loadModel: SearchViewModel //加载页面数据的vm

    /**
     * Only keyWord is read from here; the searches and their results go through loadModel.
     */
    private val viewModel by activityViewModels<SearchViewModel>()

    /**
     * The observer reads this to choose between replacing and appending, so it must be set before
     * each search call.
     */
    private var page = 1

    /**
     * Handed to the adapter by reference in initView and only changed in place, so
     * notifyDataSetChanged shows the updates.
     */
    private val lessonList = arrayListOf<ClassesRsp.Item>()

    private var lessonAdapter: LessonContentAdapter? = null


    override fun dataObserver() {
        loadModel.searchData.quickObserveSuccess {
            hideLoading()
            view!!.ll_data_empty.visibility = View.GONE
            view!!.tv_show_all.visibility = View.GONE
            // A page-1 reply replaces the list contents; any later page is appended below.
            if (page == 1) {
                lessonList.clear()
                if (it?.course?.list.isNullOrEmpty()) {
                    view!!.tv_show_all.visibility = View.GONE
                }
            } else {
                view!!.srl_search_content.finishLoadMore()
                if (it?.course?.list.isNullOrEmpty().not()) {
                    // a short last page means everything has been shown
                    if (it!!.course.list.size < 10) {
                        view!!.tv_show_all.visibility = View.VISIBLE
                    }
                } else {
                    view!!.tv_show_all.visibility = View.VISIBLE
                }

            }
            // Load-more stays enabled only for a full reply: 10 items keeps it on, while 7 or none
            // turns it off.
            if (it?.course?.list?.isNotEmpty() == true) {
                if (it.course.list.size >= 10) {
                    view!!.srl_search_content.setEnableLoadMore(true)
                } else {
                    view!!.srl_search_content.setEnableLoadMore(false)
                }
            } else {
                view!!.srl_search_content.setEnableLoadMore(false)
            }


            lessonList.addAll(it?.course?.list ?: emptyList())
            lessonAdapter?.notifyDataSetChanged()

            // Runs after the merge and overrides the earlier toggles, so an empty result shows the
            // placeholder and never the show-all label.
            if (lessonList.isEmpty()) {
                view!!.ll_data_empty.visibility = View.VISIBLE
                view!!.tv_show_all.visibility = View.GONE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_content
    }

    override fun initView() {

        lessonAdapter = LessonContentAdapter(this, lessonList)
        view!!.rv_search_result.adapter = lessonAdapter
        view!!.rv_search_result.layoutManager = LinearLayoutManager(requireContext())

        view!!.srl_search_content.setRefreshHeader(CommonHeader(requireContext()))
        view!!.srl_search_content.setRefreshFooter(ClassicsFooter(requireContext()))
        view!!.srl_search_content.setEnableLoadMore(true)

        view!!.srl_search_content.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadModel.search(viewModel.keyWord, 1, page = page)
                // Closes the header after 500 ms whether or not the reply has arrived.
                view!!.srl_search_content.finishRefresh(500)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incrementing before the request makes the observer treat the reply as a
                // follow-up page and append it.
                page++
                loadModel.search(viewModel.keyWord, 1, page)
            }
        })
        val layoutParams: ViewGroup.LayoutParams = view!!.ll_data_empty.layoutParams
        // Fills the area left below a 92dp offset and the system bars, e.g. 2000 px minus 276 px
        // (92dp at 3x), a 75 px status bar and a 130 px nav bar gives 1519 px.
        layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() -BarUtils.getNavBarHeight()
        view!!.ll_data_empty.layoutParams = layoutParams
    }

    override fun loadData() {
        super.loadData()
        // Reset so the first reply replaces the list rather than appending to stale results.
        page = 1
        loadModel.search(viewModel.keyWord, 1, page = page)
    }

}
