/*
 * Shows paged position search results in a list with pull-to-refresh and load-more. Requests go
 * out through loadModel.search with the keyword held by the activity-scoped viewModel and the
 * current page, from loadData, onRefresh and onLoadMore. Each successful response arrives in
 * dataObserver. There, page 1 replaces the accumulated positionList and later pages append to it.
 * The observer also switches load-more on or off, shows the end-of-results marker or the empty
 * view, and notifies the adapter built in initView over that same list.
 */
package solleto.com.shenzhi.solleto.content.search

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.adapter.PositionAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class SearchPositionFragment : BaseFragment()  {


    /**
     * Sends the search requests and publishes searchData, while viewModel is shared with the host
     * activity and only supplies keyWord.
     */
    @BindViewModel
    lateinit var loadModel:SearchViewModel
    private val viewModel by activityViewModels<SearchViewModel>()
    private var positionAdapter: PositionAdapter<SearchRsp.Station.StationItem>? = null

    /**
     * Page 1 means a fresh query whose results replace the list, and any higher page appends.
     */
    private var page: Int = 1
    /**
     * Holds every page loaded so far and backs the adapter.
     */
    private var positionList: MutableList<SearchRsp.Station.StationItem> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.fragment_search_content


    override fun dataObserver() {
        // Runs for each successful search response and reads page to decide whether to replace or
        // append.
        quickObserveSuccess(loadModel.searchData) {
            hideLoading()
            requireView().findViewById<LinearLayout>(R.id.ll_data_empty).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tv_show_all).visibility=View.GONE
            // Clearing here keeps a refresh from duplicating rows that were already shown.
            if (page == 1) {
                positionList.clear()
                if (it?.station?.list.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_show_all).visibility=View.GONE
                }
            } else {
                // For later pages, a short or empty page reveals the end marker, so page 3
                // returning 7 items shows it.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).finishLoadMore()
                if (!it?.station?.list.isNullOrEmpty()) {
                    if (it!!.station.list.size < 10) {
                        requireView().findViewById<TextView>(R.id.tv_show_all).visibility=View.VISIBLE
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_show_all).visibility=View.VISIBLE
                }
            }

            // Load-more stays on only for a page of at least 10 items, so 10 keeps it on and 9
            // turns it off. A final page of exactly 10 leaves it on until the next, empty page
            // turns it off.
            if (!it?.station?.list.isNullOrEmpty()) {
                if (it!!.station.list.size >= 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).setEnableLoadMore(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).setEnableLoadMore(false)
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).setEnableLoadMore(false)
            }
            // A null station or list counts as empty, so nothing is appended.
            positionList.addAll(it?.station?.list?: emptyList())
            // The keyword is set before the notify so redrawn rows use the current query.
            positionAdapter?.keyWord = viewModel.keyWord
            positionAdapter?.notifyDataSetChanged()

            // The empty view appears only when nothing has accumulated, which in practice means
            // page 1 came back empty.
            if(positionList.isEmpty()){
                requireView().findViewById<LinearLayout>(R.id.ll_data_empty).visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_show_all).visibility=View.GONE
            }
        }
    }

    override fun initView() {
        // The adapter must exist before the first response, or the safe calls in dataObserver skip
        // the update.
        positionAdapter =
            PositionAdapter(requireContext(), positionList)
        requireView().findViewById<RecyclerView>(R.id.rv_search_result).adapter = positionAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_search_result).layoutManager =
            LinearLayoutManager(requireContext())

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content)
            .setRefreshHeader(CommonHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content)
            .setRefreshFooter(ClassicsFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the observer clear the old rows, and the header is closed
                // after 1000 ms whatever the response.
                page = 1
                loadModel.search(viewModel.keyWord, 5, page)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_content).finishRefresh(1000)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances before the request, and the observer's page check then appends
                // the response.
                page++
                loadModel.search(viewModel.keyWord, 5, page)
            }

        })

        // The empty view takes the screen height minus the header area and the system bars
        val layoutParams = requireView().findViewById<LinearLayout>(R.id.ll_data_empty).layoutParams
        // With a 2000 px screen, 92 dp at density 3 (276 px), a 75 px status bar and a 126 px nav
        // bar, the height is 1523 px.
        layoutParams.height = ScreenUtils.getScreenHeight()-SizeUtils.dp2px(92f)-BarUtils.getStatusBarHeight()-BarUtils.getNavBarHeight()

        requireView().findViewById<LinearLayout>(R.id.ll_data_empty).layoutParams = layoutParams

    }


    override fun loadData() {
        super.loadData()
        // The initial load always starts from page 1 with the shared keyword.
        page = 1
        loadModel.search(viewModel.keyWord, 5, page)
    }
}
