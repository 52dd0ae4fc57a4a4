/*
 * Shows a paged list for the category read from the "cateId" intent extra, with pull-to-refresh
 * and load-more on a SmartRefreshLayout. The fields page and cate are shared by initData, the
 * refresh listeners and the observer. Each caller sets page and then calls getXiyanXiyuList(cate,
 * page), and the observer reads page to decide whether to replace the list or append to it. A page
 * with fewer than 15 items ends paging: load-more is turned off and the show-all marker appears.
 * After each result, every item's type is set to cate.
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
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.XiyanXiyuAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.XiyanXiyuRsp
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel
import solleto.com.shenzhi.solleto.widget.BaseTitle
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class XiyanXiyuActivity : BaseActivity() {
    private val dataList = ArrayList<XiyanXiyuRsp.XiyanXiyuSub>()
    private var adapter: XiyanXiyuAdapter<XiyanXiyuRsp.XiyanXiyuSub>? = null
    /**
     * A value of 1 means the first page. The observer tests it to choose between clear and append,
     * so it must be set before each request.
     */
    private var page = 1
    /**
     * Defaults to 0 when the extra is missing. It is sent with every request and stamped onto
     * every item.
     */
    private var cate = 0

    @BindViewModel
    lateinit var vModel: FaceExamViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_xiyan_xiyu
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.xiyanXiyuData) {
            hideLoading()
            findViewById<TextView>(R.id.tv_show_all).gone()
            findViewById<LinearLayout>(R.id.ll_data_empty).gone()
            // This branch handles both the first load from initData and a pull-to-refresh, since
            // onRefresh resets page to 1.
            if (page == 1) {
                dataList.clear()
                findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).run {
                    // The first load does not come from a refresh gesture, so finishRefresh is
                    // only called while a refresh is running.
                    if (isRefreshing()) finishRefresh()
                    if (it?.data == null || it.data.isEmpty()) {
                        this@XiyanXiyuActivity.findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                        setEnableLoadMore(false)
                    } else {
                        // Fewer than 15 items means there is no further page
                        if (it.data.size < 15) {
                            setEnableLoadMore(false)
                            this@XiyanXiyuActivity.findViewById<TextView>(R.id.tv_show_all).visible()
                        } else {
                            setEnableLoadMore(true)
                        }
                    }
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).run {
                    finishLoadMore()
                    // Example: if page 2 returns 15 items, load-more stays on; if it returns 7,
                    // load-more is turned off and tv_show_all is shown. Later pages show
                    // tv_show_all even when empty, while the first page shows the empty view
                    // instead.
                    if (it?.data == null || it.data.isEmpty()
                        || it.data.size < 15
                    ) {
                        setEnableLoadMore(false)
                        this@XiyanXiyuActivity.findViewById<TextView>(R.id.tv_show_all).visible()
                    } else {
                        setEnableLoadMore(true)
                    }
                }
            }
            dataList.addAll(it?.data ?: emptyList())
            // This loop walks the whole list, earlier pages included, so every item carries the
            // current cate.
            dataList.forEach { sub ->
                sub.type = cate
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).run {
            setRefreshHeader(CommonHeader(this@XiyanXiyuActivity))
            setRefreshFooter(ClassicsFooter(this@XiyanXiyuActivity))
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    vModel.getXiyanXiyuList(cate, page)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number is advanced before the request, so the observer sees page >
                    // 1 and appends.
                    page++
                    vModel.getXiyanXiyuList(cate, page)
                }
            })
        }
        adapter = XiyanXiyuAdapter(dataList)
        findViewById<RecyclerView>(R.id.rv_xiyan_xiyu).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_xiyan_xiyu).layoutManager =
            LinearLayoutManager(this)
        // Let the empty view fill the screen below the title and system bars
        findViewById<LinearLayout>(R.id.ll_data_empty).apply {
            val layoutParams = this.layoutParams
            // Example: 44dp at 3x density is 132px, taken away along with the status bar and nav
            // bar heights.
            layoutParams.height =
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            this.layoutParams = layoutParams
        }
    }

    override fun initData() {
        cate = intent.getIntExtra("cateId", 0)
        // Only cate values 4 and 3 replace the title text; any other value keeps the title from
        // the layout.
        when (cate) {
            4 -> findViewById<BaseTitle>(R.id.base_title).setTitleText("时政热点")
            3 -> findViewById<BaseTitle>(R.id.base_title).setTitleText("习言习语")
        }
        // The page number is still 1 here, so the first result goes through the replace branch of
        // the observer.
        vModel.getXiyanXiyuList(cate, page)
        showLoading()
    }
}
