/*
 * Displays paged article search results for the keyword held in the activity-scoped viewModel.
 * Requests go through loadModel, and its searchData observer fills the list. loadData and
 * pull-to-refresh request page 1, and load-more requests the next page. The observer reads the
 * shared page field to decide whether to replace or append results, so page must be set before
 * each search call.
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
import solleto.com.shenzhi.solleto.content.search.adapter.SearchArticleAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class SearchInfoFragment : BaseFragment() {

    @BindViewModel
    lateinit var loadModel: SearchViewModel

    private val viewModel: SearchViewModel by activityViewModels()

    /**
     * One-based page number. It is reset to 1 by loadData and refresh and incremented by
     * load-more, and it is read later by the observer when the response arrives.
     */
    private var page: Int = 1

    /**
     * This same list instance is passed to the adapter and changed in place, so reassigning it
     * would leave the adapter showing a stale list.
     */
    private var infoList: MutableList<SearchRsp.Article.ArticleItem> = mutableListOf()
    private var infoAdapter: SearchArticleAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_content
    }

    override fun initView() {
        infoAdapter = SearchArticleAdapter(infoList, viewModel.keyWord)
        rv_search_result.adapter = infoAdapter
        rv_search_result.layoutManager = LinearLayoutManager(requireContext())
        srl_search_content.setRefreshHeader(CommonHeader(requireContext()))
        srl_search_content.setRefreshFooter(ClassicsFooter(requireContext()))
        srl_search_content.setEnableLoadMore(true)
        srl_search_content.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadModel.search(viewModel.keyWord, 4, page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadModel.search(viewModel.keyWord, 4, page)
                // Closes the refresh header after a 500 ms delay instead of waiting for the
                // response.
                srl_search_content.finishRefresh(500)
            }
        })

        // Height of the empty-state view is derived from the screen metrics minus a fixed 92dp offset
        ll_data_empty.layoutParams = ll_data_empty.layoutParams.apply {
            // For example, a 2400 px screen at density 3 with a 72 px status bar and a 144 px nav
            // bar gives 2400 - 276 - 72 - 144 = 1908 px.
            height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        }
    }

    override fun dataObserver() {
        loadModel.searchData.quickObserveSuccess {
            hideLoading()
            ll_data_empty.visibility = View.GONE
            tv_show_all.visibility = View.GONE
            // A page-1 response replaces the current results, while later pages are appended and
            // end the load-more footer.
            if (page == 1) {
                infoList.clear()
                if (it?.article?.list == null || it.article.list.isEmpty()) {
                    tv_show_all.visibility = View.GONE
                }
            } else {
                srl_search_content.finishLoadMore()
                // On later pages, a result that is empty or shorter than 10 shows the tv_show_all
                // label.
                if (it?.article?.list?.isNotEmpty() == true) {
                    if (it.article.list.size < 10) {
                        tv_show_all.visibility = View.VISIBLE
                    }
                } else {
                    tv_show_all.visibility = View.VISIBLE
                }
            }
            // Fewer than 10 results means there is nothing more to load
            if (it?.article?.list?.isNotEmpty() == true) {
                if (it.article.list.size >= 10) {
                    srl_search_content.setEnableLoadMore(true)
                } else {
                    srl_search_content.setEnableLoadMore(false)
                    tv_show_all.visibility = View.VISIBLE
                }
            } else {
                srl_search_content.setEnableLoadMore(false)
                tv_show_all.visibility = View.VISIBLE
            }
            // A null response or a null list appends nothing but still refreshes the adapter.
            infoList.addAll(it?.article?.list ?: emptyList())
            infoAdapter?.keyWord = viewModel.keyWord
            infoAdapter?.notifyDataSetChanged()
            // If nothing has been collected, the empty view is shown and the label is hidden,
            // overriding the visibility set above.
            if (infoList.isEmpty()) {
                ll_data_empty.visibility = View.VISIBLE
                tv_show_all.visibility = View.GONE
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // Resets paging so the observer clears old results before adding the first page.
        page = 1
        loadModel.search(viewModel.keyWord, 4, page)
    }
}
