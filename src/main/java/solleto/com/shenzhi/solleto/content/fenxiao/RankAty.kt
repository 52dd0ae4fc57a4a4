/*
 * Displays two ranking lists, person and money, on one screen, with tabs choosing which
 * RecyclerView is visible and a pull-to-refresh layout above them. Both lists are filled from
 * DistributionViewModel through one observer, which uses the personLoad flag and the selected type
 * to decide which list a response belongs to. The person ranking is requested on start, and the
 * money ranking only once its tab is first opened. The empty view and the show-all text are
 * toggled so that at most one of them shows, based on the visible list.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.RankAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.RankListRsp
import solleto.com.shenzhi.solleto.vm.DistributionViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class RankAty : BaseActivity() {

    /**
     * Adapters read directly from personList and moneyList, so refreshing them only needs
     * notifyDataSetChanged after those lists change.
     */
    private var personAdapter: RankAdapter? = null
    private var moneyAdapter: RankAdapter? = null
    /**
     * Set on the first money response and never cleared, so later tab switches reuse moneyList
     * instead of sending a request.
     */
    private var moneyLoad: Boolean = false
    /**
     * Stays false until the first response arrives; until then every response is routed to the
     * person list.
     */
    private var personLoad: Boolean = false

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    // 1: money ranking tab, 2: person ranking tab
    private var type = 2

    /**
     * Both lists are mutated in place with clear and addAll because the adapters hold these same
     * instances, and replacing them would leave the adapters on stale lists.
     */
    private val personList = arrayListOf<RankListRsp.RankItem>()
    private val moneyList = arrayListOf<RankListRsp.RankItem>()
    override var barColor: Int = R.color.transparent
    override var isDarkFont: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_distribution_rank
    }

    /**
     * type is still 2 here, so the first request is for the person ranking; every request in this
     * class passes 1 as its second argument.
     */
    override fun initData() {
        vModel.requestRankList(type, 1)
        showLoading()
    }

    override fun initView() {
        findViewById<TabLayout>(R.id.tab_rank).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab position 1 maps to type 1 (money) and position 0 to type 2 (person).
                if (tab?.position == 1) {
                    type = 1
                    findViewById<RecyclerView>(R.id.rv_rank_money).show()
                    findViewById<RecyclerView>(R.id.rv_rank_person).hide()
                    // The money ranking is fetched only on its first selection; after that,
                    // switching back reuses moneyList until a pull-to-refresh. While the initial person
                    // request is pending, the money request is sent once the person ranking arrives.
                    if (!moneyLoad) {
                        // If the person ranking has not arrived yet, no request is sent here; the
                        // observer sends it at the check on personLoad and moneyLoad.
                        if (personLoad) {
                            vModel.requestRankList(type, 1)
                        }
                        showLoading()
                    } else {
                        // Both indicators are hidden first so that only the one matching the
                        // cached list ends up shown.
                        findViewById<LinearLayout>(R.id.ll_data_empty).hide()
                        findViewById<TextView>(R.id.tv_show_all).hide()
                        if (moneyList.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_data_empty).show()
                        } else {
                            findViewById<TextView>(R.id.tv_show_all).show()
                        }
                    }
                } else if (tab?.position == 0) {
                    type = 2
                    findViewById<RecyclerView>(R.id.rv_rank_money).hide()
                    findViewById<RecyclerView>(R.id.rv_rank_person).show()
                    findViewById<LinearLayout>(R.id.ll_data_empty).hide()
                    findViewById<TextView>(R.id.tv_show_all).hide()
                    if (personList.isEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_data_empty).show()
                    } else {
                        findViewById<TextView>(R.id.tv_show_all).show()
                    }
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.srl_distribution_rank).setRefreshHeader(CommonHeader(this))
        findViewById<SmartRefreshLayout>(R.id.srl_distribution_rank).setOnRefreshListener {
            refreshData(it)
        }
        // Each adapter gets its list while the list is still empty, and later responses fill that
        // same list.
        personAdapter = RankAdapter(this, 0, personList)
        findViewById<RecyclerView>(R.id.rv_rank_person).setAdapter(personAdapter)
        findViewById<RecyclerView>(R.id.rv_rank_person).setLayoutManager(LinearLayoutManager(this@RankAty))
        moneyAdapter = RankAdapter(this, 1, moneyList)
        findViewById<RecyclerView>(R.id.rv_rank_money).setAdapter(moneyAdapter)
        findViewById<RecyclerView>(R.id.rv_rank_money).setLayoutManager(LinearLayoutManager(this@RankAty))
    }

    /**
     * Both branches send the same request for the currently selected type.
     */
    private fun refreshData(it: RefreshLayout) {
        if (type == 1) {
            vModel.requestRankList(type, 1)
        } else {
            vModel.requestRankList(type, 1)
        }
        // Closes the refresh header after a 2000 ms delay even without a response; the observer
        // closes it sooner if a response arrives while it is still refreshing.
        findViewById<SmartRefreshLayout>(R.id.srl_distribution_rank).finishRefresh(2000)
    }

    override fun dataObserver() {
        // The block receives the response as it, which may be null, and a null list is treated
        // like an empty one.
        quickObserveSuccess(vModel.rankListData()) {
            hideLoading()
            findViewById<LinearLayout>(R.id.ll_data_empty).hide()
            findViewById<TextView>(R.id.tv_show_all).hide()
            // A single observer serves both tabs. The first response is the initial person ranking;
            // after that each response goes to whichever tab is selected when it arrives.
            val respType = if (personLoad) type else 2
            if (respType == 1) {
                moneyList.clear()
                moneyLoad = true
                val srl = findViewById<SmartRefreshLayout>(R.id.srl_distribution_rank)
                if (srl.isRefreshing) {
                    srl.finishRefresh()
                }
                if (it?.list.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_data_empty).show()
                }else{
                    findViewById<TextView>(R.id.tv_show_all).show()
                }
                moneyList.addAll(it?.list ?: emptyList())
                moneyAdapter?.notifyDataSetChanged()
            } else {
                personList.clear()
                personLoad = true
                val srl = findViewById<SmartRefreshLayout>(R.id.srl_distribution_rank)
                if (srl.isRefreshing) {
                    srl.finishRefresh()
                }
                if (it?.list.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_data_empty).show()
                } else {
                    findViewById<TextView>(R.id.tv_show_all).show()
                }
                personList.addAll(it?.list ?: emptyList())
                personAdapter?.notifyDataSetChanged()
                // This sends the money request that was deferred when the money tab was opened
                // before the person ranking loaded.
                if (type == 1 && !moneyLoad) {
                    vModel.requestRankList(type, 1)
                    showLoading()
                }
            }
        }
    }


}
