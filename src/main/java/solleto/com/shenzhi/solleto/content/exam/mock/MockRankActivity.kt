/*
 * Shows a paged ranking list for one mock exam result, and fills the user's score, rank and total
 * count from a serialized bean passed in the intent. initData reads the ids, asks vModel for page
 * 1 and binds an adapter over positionList. initView turns off pull-to-refresh; each load-more
 * adds one to page1 and asks for the next page. dataObserver handles every page: page 1 replaces
 * the list, later pages are appended and the footer is closed.
 */
package solleto.com.shenzhi.solleto.content.exam.mock

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_mock_rank.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.common.data.GaugeTransferBean
import solleto.com.shenzhi.solleto.content.exam.adapter.RankingAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.RankingRsp
import solleto.com.shenzhi.solleto.vm.MockViewModel

class MockRankActivity: BaseActivity() {

    @BindViewModel
    lateinit var vModel: MockViewModel
    // 排行榜adapter
    private var positionAdapter: RankingAdapter? = null
    override var isDarkFont = false
    // 试卷id
    private var resultId = ""
    private var subId = 0
    // 排行榜列表
    private var positionList = mutableListOf<RankingRsp>()
    private var page1 = 1

    /**
     *
     *  改变背景颜色
     */
    override var barColor = R.color.color_3c7bfc

    override fun getLayoutId(): Int {
        return R.layout.activity_mock_rank
    }

    override fun dataObserver() {
        // 排行榜信息
        vModel.rankingData.quickObserveSuccess {
            hideLoading()
            if(page1 == 1) {
                positionList.clear()
            }else{
                // Only later pages come from load-more, so only they have a footer spinner to
                // stop.
                srl_ranking.finishLoadMore()
            }
            // Entries with a null user_data are dropped, so fewer rows than received can be shown.
            positionList.addAll(it?.filter { it.user_data != null } ?: emptyList())
            positionAdapter?.notifyDataSetChanged()
            // The check uses the raw page size before filtering: a page of 10 keeps load-more on,
            // while 7 items or a null page turns it off.
            srl_ranking.setEnableLoadMore(!(it.isNullOrEmpty() || it.size < 10))

        }

    }

    override fun initData() {
        resultId = intent.getStringExtra("result_id") ?: ""
        subId = intent.getIntExtra("sub_id", 0)
        vModel.getRanking(resultId, subId, 7, page1, true)
        showLoading()
        val mRankingSub = intent.getSerializableExtra("result_data") as GaugeTransferBean?
        if (mRankingSub != null) {
            tv_score.text = mRankingSub.score
            tv_mock_rank.text = mRankingSub.t_rank.toString()
            tv_mock_count.text = mRankingSub.t_count.toString()
        }
        // 排行榜适配器
        positionAdapter = RankingAdapter(positionList)
        rv_mock_rank.adapter = positionAdapter
        rv_mock_rank.layoutManager = LinearLayoutManager(this)
    }

    override fun initView() {
        // 刷新设置
        srl_ranking.setEnableRefresh(false)
        srl_ranking.setRefreshFooter(ClassicsFooter(this))   //设置 Footer
        srl_ranking.setEnableLoadMore(true)     //设置 Footer 是否启用


        srl_ranking.setOnLoadMoreListener { //加载更多监听
            page1++
            vModel.getRanking(resultId, subId, 7, page1, true)
        }
    }


}
