package solleto.com.shenzhi.solleto.content.search

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.r0
import com.blankj.utilcode.util.u0
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.a.f_2
import com.scwang.smart.refresh.layout.b.h_2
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
    @BindViewModel
    lateinit var loadModel: SearchViewModel
    private var searchBookAdapter: SearchBookAdapter? = null
    private val viewModel by activityViewModels<SearchViewModel>()
    private var bookList: MutableList<SearchRsp.Book.BookItem> = mutableListOf()
    private var page = 1;

    override fun getLayoutId() = R.layout.fragment_search_content

    override fun dataObserver() {
        quickObserveSuccess(loadModel.h()) {
            hideLoading()
            // Both views are hidden on every response and then set again below, so nothing from an
            // earlier response stays visible.
            ll_data_empty.visibility = View.GONE
            tv_show_all.visibility = View.GONE
            // Page 1 replaces the current results; any later page is appended to them.
            if (page == 1) {
                bookList.clear()
                if (srl_search_content.q0()) srl_search_content.m()
                if (it?.book?.list.isNullOrEmpty()) tv_show_all.visibility = View.GONE
            } else {
                srl_search_content.J()
                if (it?.book?.list?.isNullOrEmpty() == true) tv_show_all.visibility = View.VISIBLE
                else if ((it?.book?.list?.size ?: 0) < 10) tv_show_all.visibility = View.VISIBLE

            }
            // A page with fewer than 10 items counts as the last one. For example, 7 items shows
            // tv_show_all, while 10 items allows another page.
            if (it?.book?.list.isNullOrEmpty()) {
                srl_search_content.F(false)
                tv_show_all.visibility = View.VISIBLE
            } else {
                if ((it?.book?.list?.size ?: 0) >= 10) srl_search_content.F(true)
                else{
                    srl_search_content.F(false)
                    tv_show_all.visibility = View.VISIBLE
                }

            }

            bookList.addAll(it?.book?.list ?: emptyList())
            searchBookAdapter?.e(viewModel.e())
            searchBookAdapter?.notifyDataSetChanged()

            // Runs after the merge, so it only fires when no page has returned any item. The empty
            // view then takes the place of tv_show_all, which was set visible above.
            if (bookList.isEmpty()) {
                tv_show_all.visibility = View.GONE
                ll_data_empty.visibility = View.VISIBLE
            }
        }
    }

    override fun initView() {
        searchBookAdapter = SearchBookAdapter(bookList, viewModel.e())
        rv_search_result.adapter = searchBookAdapter
        rv_search_result.layoutManager = LinearLayoutManager(requireContext())
        srl_search_content.k0(CommonHeader(requireContext()))
        srl_search_content.a0(ClassicsFooter(requireContext()))
        srl_search_content.F(true)
        srl_search_content.m0(object : h_2 {
            override fun o(refreshLayout: f_2) {
                page = 1
                loadModel.i(viewModel.e(), 2, page)
                srl_search_content.P(1000)
            }

            override fun r(refreshLayout: f_2) {
                // The page number is raised before the request, so the response sees page > 1 and
                // appends.
                page++
                loadModel.i(viewModel.e(), 2, page)
            }
        })
        val layoutParams = ll_data_empty.layoutParams
        layoutParams.height =
            r0.c() - u0.b(92f) - e_2.i() - e_2.j()
        ll_data_empty.layoutParams = layoutParams
    }

    override fun loadData() {
        super.loadData()
        // Resetting to 1 makes the next response clear old results.
        page = 1
        loadModel.i(viewModel.e(), 2, page)
    }
}
