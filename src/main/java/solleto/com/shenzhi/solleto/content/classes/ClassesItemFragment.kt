/*
 * Shows a paged list of lessons for one sub-category, with pull-to-refresh and load-more. Refresh,
 * load-more and the first load each set the shared page counter and then call getData, which asks
 * ClassesViewModel for that page. The observer in dataObserver reads the same counter to decide
 * whether the response replaces the list or extends it. It also updates the adapter, the empty
 * view and the end-of-list marker.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_classes_item.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonContentAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class ClassesItemFragment : BaseFragment(), IMvvmFragment {

    @BindViewModel
    lateinit var viewModel: ClassesViewModel

    /**
     * Start at 0 and are overwritten from UserCache on each fetch only when the cached value is
     * non-null, so a missing entry keeps the last id used.
     */
    private var cateId = 0
    private var cityId = 0
    private var subCateId = 0
    /**
     * One-based page number; it must be set before getData runs, because the observer uses it to
     * choose between replacing and appending.
     */
    private var page = 1

    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the adapter shows once it is notified.
     */
    private var dataList: MutableList<ClassesRsp.Item> = ArrayList()

    private var adapter: LessonContentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_classes_item
    }

    override fun initView() {
        srl_classes_item.setRefreshHeader(CommonHeader(requireContext()))
        srl_classes_item.setRefreshFooter(ClassicsFooter(requireContext()))
        srl_classes_item.setEnableLoadMore(true)
        srl_classes_item.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getData()
            }
        })
        adapter = LessonContentAdapter(this, dataList)
        rv_classes_content.adapter = adapter
        rv_classes_content.layoutManager = LinearLayoutManager(requireContext())
        ll_data_empty.layoutParams = ll_data_empty.layoutParams.apply {
            // The empty view fills the screen minus 138 dp and the system bars; e.g. a 2000 px
            // screen at density 3 with a 75 px status bar and a 130 px nav bar gives 2000 - 414 -
            // 75 - 130 = 1381 px.
            height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(138F) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        }
    }

    override fun dataObserver() {
        quickObserveSuccess(viewModel.classesData) { rsp: ClassesRsp? ->
            hideLoading()
            // Both markers are reset before any branch runs, even when rsp is null.
            tv_show_all.visibility = View.GONE
            ll_data_empty.visibility = View.GONE
            if (null != rsp) {
                if (page == 1) {
                    dataList.clear()
                    srl_classes_item.finishRefresh(100)
                    if (rsp.item.isNullOrEmpty()) {
                        ll_data_empty.visibility = View.VISIBLE
                        srl_classes_item.setEnableLoadMore(false)
                    } else {
                        // A first page under 10 items is treated as the last one: e.g. 7 items
                        // turns load-more off and shows the end marker.
                        if (rsp.item!!.size < 10) {
                            srl_classes_item.setEnableLoadMore(false)
                            tv_show_all.visibility = View.VISIBLE
                        } else {
                            srl_classes_item.setEnableLoadMore(true)
                        }
                    }
                } else {
                    srl_classes_item.finishLoadMore()
                    if (rsp.item.isNullOrEmpty()) {
                        tv_show_all.visibility = View.VISIBLE
                        srl_classes_item.setEnableLoadMore(false)
                    } else {
                        // A full page of 10 keeps load-more on, since more items may follow.
                        if (rsp.item!!.size >= 10) {
                            srl_classes_item.setEnableLoadMore(true)
                        } else {
                            tv_show_all.visibility = View.VISIBLE
                            srl_classes_item.setEnableLoadMore(false)
                        }
                    }
                }
                // Runs after the page-1 clear, so a refresh replaces the list and later pages
                // append to it.
                dataList.addAll(rsp.item ?: emptyList())
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        page = 1
        getData()
        // The loading indicator is hidden by the observer when a response arrives.
        showLoading()
    }

    private fun getData() {
        UserCache.lastCate?.let { cateId = it.id }
        UserCache.lastCity?.let { cityId = it.id }
        // Read back from the arguments that newInstance sets under the same key; 0 when absent.
        subCateId = arguments?.getInt("subCateId", 0) ?: 0
        viewModel.getClassesData(cityId, cateId, subCateId, page)
    }

    companion object {
        fun newInstance(subCateId: Int): ClassesItemFragment {
            val fragment = ClassesItemFragment()
            val args = Bundle()
            args.putInt("subCateId", subCateId)
            fragment.arguments = args
            return fragment
        }
    }
}
