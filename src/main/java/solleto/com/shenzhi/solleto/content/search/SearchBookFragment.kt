/*
 * Shows paged search results for book items in a list with pull-to-refresh and load-more. loadData
 * and onRefresh reset page to 1, and onLoadMore advances it; each then asks loadModel to search
 * using the keyword held by the activity-scoped viewModel. dataObserver takes each result and
 * either replaces the list (page 1) or appends to it (later pages). It then switches load-more,
 * the "show all" hint and the empty state on or off, depending on how many items the page held.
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
import solleto.com.shenzhi.solleto.content.search.adapter.SearchBookAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * 搜索教材
 */
class SearchBookFragment : BaseFragment() {
    /**
     * Runs the searches and exposes searchData; the keyword comes from the separate
     * activity-scoped model below.
     */
    @BindViewModel
    lateinit var loadModel: SearchViewModel
    private var searchBookAdapter: SearchBookAdapter? = null
    private val viewModel by activityViewModels<SearchViewModel>()
    /**
     * Handed to the adapter in initView and refreshed in place via notifyDataSetChanged, so it is
     * cleared and appended rather than reassigned.
     */
    private var bookList: MutableList<SearchRsp.Book.BookItem> = mutableListOf()
    /**
     * 1-based page index sent with every search.
     */
    private var page = 1;

    override fun getLayoutId() = R.layout.fragment_search_content

    override fun dataObserver() {
        quickObserveSuccess(loadModel.searchData) {
            hideLoading()
            ll_data_empty.visibility = View.GONE
            tv_show_all.visibility = View.GONE
            // On page 1 the old items are cleared before appending, so a refresh replaces results.
            if (page == 1) {
                bookList.clear()
                if (srl_search_content.isRefreshing()) srl_search_content.finishRefresh()
                if (it?.book?.list.isNullOrEmpty()) tv_show_all.visibility = View.GONE
            } else {
                srl_search_content.finishLoadMore()
                if (it?.book?.list?.isNullOrEmpty() == true) tv_show_all.visibility = View.VISIBLE
                else if ((it?.book?.list?.size ?: 0) < 10) tv_show_all.visibility = View.VISIBLE

            }
            // A page with fewer than 10 items counts as the last one. For example, if page 3
            // returns 7 items, load-more is turned off and "show all" appears; 10 or more keeps
            // load-more on.
            if (it?.book?.list.isNullOrEmpty()) {
                srl_search_content.setEnableLoadMore(false)
                tv_show_all.visibility = View.VISIBLE
            } else {
                if ((it?.book?.list?.size ?: 0) >= 10) srl_search_content.setEnableLoadMore(true)
                else{
                    srl_search_content.setEnableLoadMore(false)
                    tv_show_all.visibility = View.VISIBLE
                }

            }

            bookList.addAll(it?.book?.list ?: emptyList())
            // The keyword is copied on every result so highlighting follows the latest search
            // term.
            searchBookAdapter?.keyWord = viewModel.keyWord
            searchBookAdapter?.notifyDataSetChanged()

            // Overrides the "show all" set above when the accumulated list is empty, showing only
            // the empty view.
            if (bookList.isEmpty()) {
                tv_show_all.visibility = View.GONE
                ll_data_empty.visibility = View.VISIBLE
            }
        }
    }

    override fun initView() {
        searchBookAdapter = SearchBookAdapter(bookList, viewModel.keyWord)
        rv_search_result.adapter = searchBookAdapter
        rv_search_result.layoutManager = LinearLayoutManager(requireContext())
        srl_search_content.setRefreshHeader(CommonHeader(requireContext()))
        srl_search_content.setRefreshFooter(ClassicsFooter(requireContext()))
        srl_search_content.setEnableLoadMore(true)
        srl_search_content.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadModel.search(viewModel.keyWord, 2, page)
                // The refresh animation ends after 1000 ms even if no result arrives; a page-1
                // result ends it sooner.
                srl_search_content.finishRefresh(1000)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadModel.search(viewModel.keyWord, 2, page)
            }
        })
        val layoutParams = ll_data_empty.layoutParams
        // The empty view fills the space left by the 92dp above it and the system bars. For
        // example, a 2000px screen at density 3 (276px) with a 72px status bar and a 126px nav bar
        // gives 1526px.
        layoutParams.height =
            ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams
    }

    override fun loadData() {
        super.loadData()
        // The first load always starts from page 1, whatever paging happened before.
        page = 1
        loadModel.search(viewModel.keyWord, 2, page)
    }
}
