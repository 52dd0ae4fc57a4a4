/*
 * Shows a paged, pull-to-refresh list from FaceExamViewModel and downloads an item's file when it
 * is tapped. initData and the refresh and load-more listeners set the shared page field and then
 * request that page. The eloquenceData observer reads page again to decide whether to replace or
 * append rows in dataList. The adapter holds that same list, so the observer only has to notify
 * it. The isLoading flag allows one download at a time.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.EloquenceAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * 口才资料列表页面：分页加载列表，点击条目下载对应文件
 */
class EloquenceActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: FaceExamViewModel
    private var adapter: EloquenceAdapter? = null
    private val dataList = arrayListOf<EloquenceRsp.EloquenceSub>()
    private var page = 1
    /**
     * Set by the first checkAndLoadFile callback and cleared by the third; while it is true, taps
     * only show a toast.
     */
    private var isLoading = false
    override fun initData() {
        vModel.getEloquenceList(page)
        showLoading()
    }

    override fun dataObserver() {
        vModel.eloquenceData.quickObserveSuccess { rsp ->
            hideLoading()
            findViewById<TextView>(R.id.tv_show_all).hide()
            findViewById<LinearLayout>(R.id.ll_data_empty).hide()
            // 返回不足 15 条时视为没有更多数据
            if (page == 1) {
                dataList.clear()
                val refresh = findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu)
                // Only a pull refresh needs finishing; the first load from initData uses the
                // loading dialog instead.
                if (refresh.isRefreshing()) refresh.finishRefresh()
                if (rsp?.data.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_data_empty).show()
                    refresh.setEnableLoadMore(false)
                } else {
                    // For example, 10 rows turn load-more off and show the all-shown label, while
                    // exactly 15 keep load-more on. The next page may then come back empty, which
                    // the else branch handles.
                    if (rsp!!.data.size < 15) {
                        refresh.setEnableLoadMore(false)
                        findViewById<TextView>(R.id.tv_show_all).show()
                    } else refresh.setEnableLoadMore(true)
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).apply {
                    finishLoadMore()
                    // If the data is null or empty, the || short-circuits, so the !! is never
                    // reached.
                    if (rsp?.data.isNullOrEmpty() || rsp!!.data.size < 15) {
                        setEnableLoadMore(false)
                        this@EloquenceActivity.findViewById<TextView>(R.id.tv_show_all).show()
                    } else setEnableLoadMore(true)
                }
            }
            // A null response or null data adds nothing.
            dataList.addAll(rsp?.data ?: listOf())
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).apply {
            setRefreshHeader(CommonHeader(this@EloquenceActivity))
            setRefreshFooter(ClassicsFooter(this@EloquenceActivity))
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    vModel.getEloquenceList(page)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is increased before the request because the observer reads this new
                    // value to choose the append branch.
                    page++
                    vModel.getEloquenceList(page)
                }
            })
        }
        adapter = EloquenceAdapter(this, dataList) { i ->
            if (isLoading) ToastUtil.toast(this@EloquenceActivity, "当前已有下载任务，请稍后再试~")
            else {
                // The extension is the text after the last dot, in lower case. For example, a file
                // of "x/report.PDF" with title "Notes" gives "Notes.pdf". With no dot, the whole
                // file string becomes the extension.
                val strs = dataList[i].file.split(".")
                val ext = dataList[i].title + "." + strs[strs.size - 1].toLowerCase()
                checkAndLoadFile(
                    this@EloquenceActivity, dataList[i].file,
                    createFileName(ext, dataList[i].file), {
                        isLoading = true
                    }, {
                        adapter?.updateProgress(i, it)
                    }, {
                        isLoading = false
                        // After the download ends, the flag is cleared and row i is passed -1 as
                        // its progress.
                        adapter?.updateProgress(i, -1)
                    })
            }
        }
        findViewById<RecyclerView>(R.id.rv_xiyan_xiyu).apply {
            // The this@ qualifier is needed because, inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@EloquenceActivity.adapter
            layoutManager = LinearLayoutManager(this@EloquenceActivity)
        }
        findViewById<LinearLayout>(R.id.ll_data_empty).apply {
            val params = layoutParams
            // The empty view fills the screen minus 44dp and the status and navigation bars. For
            // example, at 3x density: 2000 − 132 − 72 − 126 = 1670 px.
            params.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            layoutParams = params
        }
    }

    override fun getLayoutId() = R.layout.activity_eloquence
}
