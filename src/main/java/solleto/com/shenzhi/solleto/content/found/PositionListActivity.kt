/*
 * Shows a paged list of stations for one article, fetched through HomeViewModel into a
 * RecyclerView inside a pull-to-refresh layout. initData reads the article id and requests page 1.
 * Pull-to-refresh resets the page to 1 and load-more advances it; both call loadArticleDetail.
 * Each successful result reaches the articleDetailData observer, which clears the list on page 1,
 * appends the new stations, toggles the empty and "show all" views and turns loading more on or
 * off. The adapter holds the same positionList instance, so appending to it and calling
 * notifyDataSetChanged redraws the list.
 */
package solleto.com.shenzhi.solleto.content.found

import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.adapter.PositionAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class PositionListActivity : BaseActivity(){
    @BindViewModel
    lateinit var vModel: HomeViewModel
    private var positionAdapter: solleto.com.shenzhi.solleto.content.found.adapter.PositionAdapter<ArticleDetailRsp.Station>? = null
    /**
     * Page number sent with each request; on page 1 the list is replaced rather than appended to.
     */
    private var page: Int = 1
    /**
     * Falls back to "0" when the intent carries no article_id.
     */
    private var articleId: String = "0"
    /**
     * Passed to the adapter by reference and never reassigned, so clear and addAll change what the
     * list shows.
     */
    private var positionList: ArrayList<ArticleDetailRsp.Station> = ArrayList()
    override fun getLayoutId(): Int = R.layout.activity_position_list

    override fun dataObserver() {
        vModel.apply {
            articleDetailData.quickObserveSuccess {
                hideLoading()
                findViewById<LinearLayout>(R.id.ll_data_empty).gone()
                findViewById<TextView>(R.id.tv_show_all).gone()
                // Page 1 comes from the first load or a refresh, so old entries are dropped before
                // the new ones are appended.
                if (page == 1) {
                    positionList.clear()
                    val srlSimple = findViewById<SmartRefreshLayout>(R.id.srl_simple)
                    if (srlSimple.isRefreshing) {
                        srlSimple.finishRefresh()
                    }
                    if (it?.info?.station_list.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                        srlSimple.setEnableLoadMore(false)
                    }
                } else {
                    // Any later page only ends the load-more animation.
                    findViewById<SmartRefreshLayout>(R.id.srl_simple).finishLoadMore()
                }
                // This runs for every page. An empty page ends loading more, and the empty view is
                // shown only when no entries are listed.
                if (it?.info?.station_list.isNullOrEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(false)
                    if (positionList.isEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                    }
                } else {
                    // fewer than 10 entries means this was the last page
                    if (it?.info?.station_list!!.size < 10) {
                        findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(false)
                        findViewById<TextView>(R.id.tv_show_all).visible()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(true)
                    }
                }
                // Appended after the checks, so the positionList.isEmpty test above sees only
                // earlier pages.
                positionList.addAll(it?.info?.station_list ?: emptyList())
                positionAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {
        articleId = intent.getStringExtra("article_id")?:"0"
        vModel.loadArticleDetail(articleId,page)
        showLoading()
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.srl_simple).apply {
            setEnableRefresh(true)
            setRefreshHeader(CommonHeader(this@PositionListActivity))
            setRefreshFooter(ClassicsFooter(this@PositionListActivity))
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page advances before the request, and the observer treats any page other
                    // than 1 as a load-more result.
                    page += 1
                    vModel.loadArticleDetail(articleId,page)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 1 makes the observer clear the list and stop the refresh
                    // animation.
                    page = 1
                    vModel.loadArticleDetail(articleId,page)
                }
            })
        }
        // Wraps positionList itself, so the observer's addAll needs only notifyDataSetChanged to
        // show new rows.
        positionAdapter = PositionAdapter<ArticleDetailRsp.Station>(this,positionList)
        findViewById<RecyclerView>(R.id.rv_simple).apply {
            adapter = positionAdapter
            layoutManager = LinearLayoutManager(this@PositionListActivity)
        }
    }

}
