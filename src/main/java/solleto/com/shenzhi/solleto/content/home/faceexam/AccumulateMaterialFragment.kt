/*
 * Shows one paged material list for the category id passed in through newInstance, with
 * pull-to-refresh and load-more. The gestures and the initial loadData call all request a page
 * from FaceExamViewModel using the shared page counter. dataObserver later reads that same counter
 * to decide whether a result replaces the list or is appended. A result shorter than 15 items is
 * treated as the last page: load-more is switched off and tv_show_all is shown.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.innerVisibility
import kotlinx.android.synthetic.main.fragment_accumulate_material.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.XiyanXiyuAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class AccumulateMaterialFragment: BaseFragment() {
    companion object{
        fun newInstance(viceId: Int): AccumulateMaterialFragment {
            val bundle = Bundle().apply {
                putInt("vice_id", viceId)
            }
            val fragment = AccumulateMaterialFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    @BindViewModel
    lateinit var vModel: FaceExamViewModel
    private var viceId = 0
    private var dataList = arrayListOf<EloquenceRsp.EloquenceSub>()
    private var adapter: XiyanXiyuAdapter<EloquenceRsp.EloquenceSub>? = null
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_accumulate_material
    }

    override fun loadData() {
        vModel.getMaterialList(page, viceId)
        showLoading()
    }

    override fun initView() {
        // Falls back to 0 when the fragment has no arguments.
        viceId = arguments?.getInt("vice_id") ?: 0
        srl_xiyan_xiyu.run {
            setRefreshHeader(CommonHeader(requireContext()))
            setRefreshFooter(ClassicsFooter(requireContext()))
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The counter moves before the response comes back, and dataObserver relies on
                    // page being above 1 to append rather than replace.
                    page++
                    vModel.getMaterialList(page, viceId)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    vModel.getMaterialList(page, viceId)
                }
            })
        }
        adapter = XiyanXiyuAdapter(dataList)
        rv_material.adapter = adapter
        rv_material.layoutManager = LinearLayoutManager(requireContext())
        // 设置空布局高度
        val emptyLayout = ll_data_empty
        val layoutParam = emptyLayout.layoutParams
        // Sizes the empty view to the screen height minus the status bar, the navigation bar and a
        // further 94dp.
        layoutParam.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(94f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        emptyLayout.layoutParams = layoutParam
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.materialData) {
            hideLoading()
            tv_show_all.gone()
            ll_data_empty.gone()
            srl_xiyan_xiyu.run {
                if (page == 1) {
                    // Only page 1 clears the list, so old items stay on screen until the refresh
                    // response arrives.
                    dataList.clear()
                    if (isRefreshing) finishRefresh()
                    if (it?.data.isNullOrEmpty()) {
                        ll_data_empty.innerVisibility()
                        setEnableLoadMore(false)
                    } else if (it!!.data.size < 15) {
                        setEnableLoadMore(false)
                        tv_show_all.innerVisibility()
                    } else {
                        setEnableLoadMore(true)
                    }
                } else {
                    finishLoadMore()
                    // A later page of 15 or more leaves load-more on; 14, 0 or a null result ends
                    // paging.
                    if (!it?.data.isNullOrEmpty() && it!!.data.size >= 15) {
                        setEnableLoadMore(true)
                    } else {
                        setEnableLoadMore(false)
                        tv_show_all.innerVisibility()
                    }
                }
            }
            // Runs in both branches: after the page-1 clear this fills a fresh list, otherwise it
            // appends. A null result adds nothing.
            dataList.addAll(it?.data ?: emptyList())
            adapter?.notifyDataSetChanged()
        }
    }

}
