/*
 * Shows a paged list of mock papers for the cached city and category, with pull-to-refresh,
 * load-more, a per-row file download with progress, and a jump to a row's records. initView sets
 * up the refresh listeners and adapter callbacks, which all index into the shared mockList.
 * initData requests page 1, and dataObserver either replaces or appends the returned rows
 * depending on the shared page counter. The isLoading flag allows only one download at a time.
 */
package solleto.com.shenzhi.solleto.content.exam.mock

import android.content.Intent
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_mock_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.MockListAdapter
import solleto.com.shenzhi.solleto.content.exam.lastpaper.RecordListActivity
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.vm.MockViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class MockListActivity : BaseActivity() {

    private var listAdapter: MockListAdapter? = null
    //模拟卷列表
    private val mockList = mutableListOf<MockRsp>()
    //列表加载页面
    private var page = 1
    //模拟卷文件是否正在下载中
    private var isLoading = false

    //vm
    @BindViewModel
    lateinit var vModel: MockViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_mock_list
    }

    override fun initView() {
        srl_mocks.setRefreshHeader(CommonHeader(this))
        srl_mocks.setRefreshFooter(ClassicsFooter(this))
        // Load-more stays off until a page with at least 10 rows arrives.
        srl_mocks.setEnableLoadMore(false)
        srl_mocks.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request so the observer treats the result as a further page
                // to append.
                page += 1
                vModel.getMockList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.getMockList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
            }

        })

        //下载点击事件
        val onDownloadClick: (Int) -> Unit = onDownloadClick@{
            // isLoading is set true by the start callback and cleared by the finish callback, so a
            // second tap during a download only shows a toast.
            if (isLoading) {
                with(ToastUtil) {
                    this@MockListActivity.showToast("当前已有下载任务，请稍后再试~")
                }
                return@onDownloadClick
            }
            checkAndLoadFile(
                this,
                mockList[it].mockfile,
                createFileName(mockList[it].name, mockList[it].mockfile),
                { isLoading = true },
                { percent: Int -> listAdapter?.updateProgress(it, percent) },
                {
                    isLoading = false
                    // After the download ends, -1 is sent for the row along with clearing the busy
                    // flag.
                    listAdapter?.updateProgress(it, -1)
                }
            )
        }

        //记录点击事件
        val onRecordClick: (Int) -> Unit = {
            val pairs = arrayOf<Pair<String, Any?>>(
                "paper_id" to mockList[it].ques_id,
                "mock_id" to mockList[it].id,
                "type" to 7
            )
            val intent = Intent(this, RecordListActivity::class.java)
            IntentHelper.putExtras(intent, pairs)
            startActivity(intent)
        }

        listAdapter = MockListAdapter(this, mockList)
            .setOnDownloadClick(onDownloadClick)
            .setOnRecordClick(onRecordClick)
        rv_mocks.adapter = listAdapter
        rv_mocks.layoutManager = LinearLayoutManager(this)

        // The empty view fills the screen minus the nav bar, status bar and 44dp. For example,
        // 2000 − 100 − 60 − 132 (44dp at density 3) gives 1708 px.
        ll_data_empty.layoutParams =
            ll_data_empty.layoutParams.apply {
                height = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight() -
                        BarUtils.getStatusBarHeight() - SizeUtils.dp2px(44f)
            }

    }

    override fun initData() {
        vModel.getMockList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
        showLoading()
    }

    override fun dataObserver() {

        quickObserveSuccess(vModel.mockListData) {
            hideLoading()
            ll_net_error.isVisible = false
            ll_data_empty.isVisible = false
            tv_show_all.isVisible = false
            // Page 1 replaces the list and shows the empty view if nothing came back. Later pages
            // only end the load-more animation.
            if (page == 1) {
                if (srl_mocks.isRefreshing) srl_mocks.finishRefresh()
                mockList.clear()
                if (it.isNullOrEmpty()) {
                    ll_data_empty.isVisible = true
                }
            } else {
                srl_mocks.finishLoadMore()
            }
            // For example, 10 rows enable load-more, while 7 rows or null disable it and show the
            // "show all" label.
            if (!it.isNullOrEmpty() && it.size >= 10) {
                srl_mocks.setEnableLoadMore(true)
            } else {
                srl_mocks.setEnableLoadMore(false)
                tv_show_all.isVisible = true
            }
            mockList.addAll(it ?: listOf())
            listAdapter?.notifyDataSetChanged()
        }

        // Any mock state change event reloads from page 1, which replaces the current list.
        LiveEventBus.get<String>("mock_state_change").observe(this) {
            page = 1
            vModel.getMockList(UserCache.lastCity?.id ?: 0, UserCache.lastCate?.id ?: 0, page)
        }
    }

}
