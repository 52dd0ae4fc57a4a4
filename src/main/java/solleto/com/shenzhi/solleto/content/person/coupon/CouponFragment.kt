/*
 * Shows a paged coupon list for one status and type, fetched through VipCenterViewModel and shown
 * in a RecyclerView inside a pull-to-refresh layout. newInstance stores status and type in the
 * arguments, and loadData reads them back before asking for page 1. Refresh, load-more and resume
 * all call getCouponList with the shared page counter. dataObserver takes each result and uses
 * that same counter to decide whether to replace or append dataList. Tapping a coupon opens a
 * screen chosen by its type and flags the list for reload on the next resume.
 */
package solleto.com.shenzhi.solleto.content.person.coupon

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.fragment_order.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.MainActivity
import solleto.com.shenzhi.solleto.content.book.BookListActivity
import solleto.com.shenzhi.solleto.content.infomations.ElectronicMaterialActivity
import solleto.com.shenzhi.solleto.content.person.VipCenterActivity
import solleto.com.shenzhi.solleto.content.person.adapter.CouponAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.CouponRsp
import solleto.com.shenzhi.solleto.vm.VipCenterViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class CouponFragment : BaseFragment(){

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    @BindViewModel
    lateinit var vModel: VipCenterViewModel
    private var adapter : CouponAdapter<CouponRsp.Item>?= null
    /**
     * The observer reads page when a response arrives, not when it was requested, so it must still
     * hold the number of the latest request for replace-or-append to be right.
     */
    private var page = 1
    private val dataList = arrayListOf<CouponRsp.Item>()
    /**
     * Set by the item click handler and consumed once in onResume, so returning from the opened
     * screen reloads from page 1.
     */
    private var needRefresh = false
    private var status = 0
    private var type = 0

    companion object {
        fun newInstance(status: Int, type: Int): CouponFragment {
            val args = Bundle()
            args.putInt("status", status)
            args.putInt("type", type)
            val fragment = CouponFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun loadData() {
        // getInt yields 0 for a missing key, and the elvis covers null arguments, so both filters
        // default to 0.
        status = arguments?.getInt("status") ?: 0
        type = arguments?.getInt("type") ?: 0
        vModel.getCouponList(status, type, page)
        // The success callback in dataObserver calls hideLoading for this indicator.
        showLoading()
    }

    override fun onResume() {
        super.onResume()

        if (needRefresh) {
            needRefresh = false
            // Resetting to 1 makes the observer clear dataList before adding, so the reload
            // replaces the list instead of appending to it.
            page = 1
            vModel.getCouponList(status, type, page)
        }
    }

    override fun initView() {
        srl_order.setRefreshHeader(CommonHeader(requireContext()))
        srl_order.setRefreshFooter(ClassicsFooter(requireContext()))
        srl_order.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.getCouponList(status, type, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, so going from page 1 to 2 makes the observer
                // take the append branch.
                page++
                vModel.getCouponList(status, type, page)
            }

        })
        adapter = CouponAdapter<CouponRsp.Item>(requireContext(), dataList) {
            // Only types 1, 2, 5 and 6 start a screen; any other type opens nothing but still sets
            // needRefresh below.
            when (it.coupons_text.type) {
                1->{
                    activity?.startActivity(Intent(context, BookListActivity::class.java))
                }
                2->{
                    val intent = Intent(context, MainActivity::class.java)
                    // Passes pageIndex 1 so MainActivity can open that page.
                    IntentHelper.putExtras(intent, arrayOf("pageIndex" to 1))
                    activity?.startActivity(intent)
                }
                5->{
                    activity?.startActivity(Intent(context, ElectronicMaterialActivity::class.java))
                }
                6->{
                    activity?.startActivity(Intent(context, VipCenterActivity::class.java))
                }
            }

            needRefresh = true

        }
        rv_order.adapter = adapter
        rv_order.layoutManager = LinearLayoutManager(requireContext())
        // Empty view fills the screen minus a 92dp offset and the status and navigation bars
        val layoutParams = ll_data_empty.layoutParams
        layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        ll_data_empty.layoutParams = layoutParams
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.couponData){
            hideLoading()
            ll_data_empty.hide()
            tv_show_all.hide()

            val list = it?.list

            // Page 1 means a fresh load, so it ends any pull-to-refresh and drops the old items.
            if (page == 1){
                //刷新
                if (srl_order.isRefreshing) srl_order.finishRefresh()
                dataList.clear()
                if (list.isNullOrEmpty()){
                    ll_data_empty.show()
                    srl_order.setEnableLoadMore(false)
                }else{
                    // A page with fewer than 10 items counts as the last one. For example, 7 items
                    // disable load-more and show the "show all" label. Exactly 10 items leave
                    // load-more on, and an empty next page then turns it off at the load-more
                    // check.
                    if (it!!.list.size < 10){
                        srl_order.setEnableLoadMore(false)
                        tv_show_all.show()
                    }else{
                        srl_order.setEnableLoadMore(true)
                    }
                }

            }else{
                //加载更多
                srl_order.finishLoadMore()
                if (list.isNullOrEmpty() || it!!.list.size < 10) {
                    srl_order.setEnableLoadMore(false)
                    tv_show_all.show()
                }else{
                    srl_order.setEnableLoadMore(true)
                }
            }
            // Runs for both branches; on page 1 it fills the list that was just cleared, and on
            // later pages it appends.
            dataList.addAll(it?.list ?: listOf())
            adapter?.notifyDataSetChanged()
        }
    }
}
