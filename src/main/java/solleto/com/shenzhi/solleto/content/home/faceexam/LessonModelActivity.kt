/*
 * Shows a paged list of downloadable items fetched through FaceExamViewModel, with pull-to-refresh
 * and load-more on a SmartRefreshLayout. initView sets viceId from the "route" extra, wires the
 * refresh listeners and builds the adapter; initData asks for the first page. Every request is
 * made with the current viceId and page, and dataObserver then replaces or extends dataList and
 * switches the load-more, empty and no-more-data views. Tapping an item starts a download of its
 * file, one at a time, with progress sent to that row.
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
import solleto.com.shenzhi.solleto.widget.BaseTitle
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class LessonModelActivity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: FaceExamViewModel

    /**
     * Stays 0 unless the route is "73" (1) or "78" (2), and is sent with every list request.
     */
    private var viceId = 0

    /**
     * Set true in beginBlock and false in endBlock of checkAndLoadFile; while true, a tap only
     * shows a toast.
     */
    private var isLoading = false

    private var adapter: EloquenceAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_xiyan_xiyu

    /**
     * Reset to 1 on refresh and raised by 1 on load-more; dataObserver reads it to decide whether
     * a result replaces the list or is appended.
     */
    private var page = 1

    /**
     * The same list object is handed to EloquenceAdapter, so changes here reach the screen once
     * notifyDataSetChanged runs.
     */
    private val dataList = ArrayList<EloquenceRsp.EloquenceSub>()

    override fun dataObserver() {
        // Both the no-more-data text and the empty layout are hidden first, then shown again only
        // when this result calls for it.
        quickObserveSuccess(vModel.lessonModelData) {
            hideLoading()

            val noMoreData = findViewById<TextView>(R.id.tv_show_all)
            noMoreData.hide()

            val emptyLayout = findViewById<LinearLayout>(R.id.ll_data_empty)
            emptyLayout.hide()

            findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).apply {
                if (page == 1) {
                    // Clearing on page 1 makes a refresh replace the old rows instead of adding
                    // duplicates.
                    dataList.clear()
                    if (this.isRefreshing())
                        this.finishRefresh()

                    if (it?.data.isNullOrEmpty()) {
                        emptyLayout.show()
                        this.setEnableLoadMore(false)
                    } else {
                        // On page 1, 15 or more items call setEnableLoadMore(true). Fewer call setEnableLoadMore(false) and show
                        // the no-more-data text.
                        if (it!!.data.size >= 15) {
                            this.setEnableLoadMore(true)
                        } else {
                            this.setEnableLoadMore(false)
                            noMoreData.show()
                        }
                    }
                } else {
                    this.finishLoadMore()
                    // A later page that comes back empty or with fewer than 15 items calls
                    // setEnableLoadMore(false) and shows the no-more-data text. Its items, if any, are still
                    // appended below.
                    if (it?.data.isNullOrEmpty() || it!!.data.size < 15) {
                        this.setEnableLoadMore(false)
                        noMoreData.show()
                    } else {
                        this.setEnableLoadMore(true)
                    }
                }
            }
            // A null result counts as an empty list, so it appends nothing and the adapter still
            // refreshes.
            val data = it?.data ?: emptyList()
            dataList.addAll(data)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        // Uses the viceId and page values held at the moment of the call.
        vModel.getLessonModelList(viceId, page)
        showLoading()
    }

    override fun initView() {
        // Any other route keeps viceId at 0 and leaves the title unchanged.
        when (intent.getStringExtra("route")) {
            "73" -> {
                findViewById<BaseTitle>(R.id.base_title).setTitleText("试讲模板")
                viceId = 1
            }

            "78" -> {
                findViewById<BaseTitle>(R.id.base_title).setTitleText("说课模板")
                viceId = 2
            }

        }

        findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setRefreshHeader(CommonHeader(this))
        findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setRefreshFooter(ClassicsFooter(this))

        findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.getLessonModelList(viceId, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                vModel.getLessonModelList(viceId, page)
            }

        })

        adapter = EloquenceAdapter(this, dataList) {

            if (isLoading) {
                ToastUtil.toast(this@LessonModelActivity, "当前已有下载任务，请稍后再试~")
                return@EloquenceAdapter
            }

            // The extension is the text after the last dot, in lower case: title "A" with file
            // "x/y.PDF" gives "A.pdf"; a file with no dot uses the whole file string.
            val splitList = dataList[it].file.split(".")
            val fileName = "${dataList[it].title}.${splitList.last().toLowerCase()}"

            // Inside this lambda, it is the tapped position, so progress updates go to that row;
            // endBlock sends -1 to the same row after clearing isLoading.
            checkAndLoadFile(
                activity = this@LessonModelActivity,
                loadUrl = dataList[it].file,
                loadName = createFileName(fileName, dataList[it].file),
                beginBlock = {
                    isLoading = true
                },
                doingBlock = { progress ->
                    adapter?.updateProgress(it, progress)
                },
                endBlock = {
                    isLoading = false
                    adapter?.updateProgress(it, -1)
                }
            )
        }

        findViewById<RecyclerView>(R.id.rv_xiyan_xiyu).apply {
            adapter = this@LessonModelActivity.adapter
            layoutManager = LinearLayoutManager(this@LessonModelActivity)
        }

        findViewById<LinearLayout>(R.id.ll_data_empty).apply {
            val layoutParams = this.layoutParams
            // The empty view fills the screen height minus 44dp, the status bar and the navigation
            // bar; for example, 2000px minus 132px, 60px and 120px gives 1688px.
            layoutParams.height =
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            this.layoutParams = layoutParams
        }
    }
}
