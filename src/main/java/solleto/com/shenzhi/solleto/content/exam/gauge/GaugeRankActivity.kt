/*
 * Shows an assessment ranking screen with a position tab and an overall tab, each a paged list of
 * RankingRsp rows, plus a header with the user's own score and ranks taken from the intent. Both
 * tabs request through the same vModel.getRanking call and get replies on the same
 * vModel.rankingData, so pendingPosition records which tab the in-flight request belongs to and
 * the observer routes each reply by it. It also lets only one request be in flight at a time.
 * initData sends the first position request, the tab listener fetches the overall list the first
 * time that tab is shown, and onLoadMore asks for further pages. The failure handlers clear
 * pendingPosition so that later requests are not blocked.
 */
package solleto.com.shenzhi.solleto.content.exam.gauge

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.common.data.GaugeTransferBean
import solleto.com.shenzhi.solleto.content.exam.adapter.RankingAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.RankingRsp
import solleto.com.shenzhi.solleto.vm.MockViewModel

/**
 * 描述 测评排名
 */
class GaugeRankActivity: BaseActivity(){
	@BindViewModel
	lateinit var vModel: MockViewModel
	private var subId=0
	private var resultId=""
	/**
	 * Page 1 replaces that tab's list in the observer, and any later page is appended to it.
	 */
	private var page1=1 //职位排名页码
	private var page2=1 //总排名页码
	private var positionAdapter:RankingAdapter? = null //职位排名适配器
	private var totalAdapter:RankingAdapter? = null //总排名适配器
	private val positionList = ArrayList<RankingRsp>() //职位列表
	private val totalList = ArrayList<RankingRsp>() //总列表
	/**
	 * Read when sending requests and when choosing which tab's more-pages flag drives the footer.
	 */
	private var showPosition=true //当前展示状态
	/**
	 * Index 0 belongs to the position tab and index 1 to the overall tab.
	 */
	private val moreEnables= arrayListOf(true, true) //是否有下页
	private var pendingPosition: Boolean? = null //在途请求所属标签，null表示无请求

	override var barColor: Int = R.color.color_3c7bfc

	override var isDarkFont: Boolean = false

	override fun getLayoutId(): Int {
		return R.layout.activity_gauge_rank
	}

	override fun initView() {
		// Refresh is disabled, so only pull-up loading is available, and it starts with the
		// position flag because that tab is shown first.
		findViewById<SmartRefreshLayout>(R.id.srl_ranking).setEnableRefresh(false)
		findViewById<SmartRefreshLayout>(R.id.srl_ranking).setRefreshFooter(ClassicsFooter(this))
		findViewById<SmartRefreshLayout>(R.id.srl_ranking).setEnableLoadMore(moreEnables[0])
		findViewById<SmartRefreshLayout>(R.id.srl_ranking).setOnLoadMoreListener {
			onLoadMore(it)
		}
	}

	override fun dataObserver() {
		// The reply goes to the tab that requested it, whichever tab is showing when it arrives.
		quickObserveSuccess(vModel.rankingData){
			hideLoading()
			// If no request was recorded, the reply is given to the visible tab.
			val forPosition = pendingPosition ?: showPosition
			pendingPosition = null
			if (forPosition){
				// The first page came from initData and has no load-more footer running, so it
				// only clears the list.
				if (page1==1) positionList.clear() else findViewById<SmartRefreshLayout>(R.id.srl_ranking).finishLoadMore()
				// Rows without user_data are dropped, so the list can show fewer rows than the
				// reply holds.
				positionList.addAll(it?.filter { s -> s.user_data!=null }?: listOf())
				positionAdapter?.notifyDataSetChanged()
				// The flag uses the raw reply size. For example, 10 rows with 2 lacking user_data
				// still allows another page, while 9 rows or a null reply ends paging.
				moreEnables[0]=(it?.isNotEmpty() == true&&it.size >=10)
				// The footer follows the visible tab, which may differ from the tab this reply
				// belongs to.
				findViewById<SmartRefreshLayout>(R.id.srl_ranking).setEnableLoadMore(moreEnables[if (showPosition) 0 else 1])
				// The overall tab was opened while this request was pending, so its listener
				// skipped the fetch, and it is sent here instead.
				if (!showPosition && totalList.isEmpty()){
					pendingPosition = false
					vModel.getRanking(resultId,subId,6,page2,false)
					showLoading()
				}
			} else {
				if (page2==1) totalList.clear() else findViewById<SmartRefreshLayout>(R.id.srl_ranking).finishLoadMore()
				totalList.addAll(it?.filter { s -> s.user_data!=null }?: listOf())
				totalAdapter?.notifyDataSetChanged()
				moreEnables[1]=(it?.isNotEmpty() == true&&it.size >=10)
				findViewById<SmartRefreshLayout>(R.id.srl_ranking).setEnableLoadMore(moreEnables[if (showPosition) 0 else 1])
			}
		}
	}

	override fun initData() {
		resultId=intent.getStringExtra("result_id")?:""
		subId=intent.getIntExtra("sub_id",0)
		// The request is marked before it is sent, so its reply goes to the position list.
		pendingPosition = showPosition
		vModel.getRanking(resultId,subId,6,page1,showPosition)
		showLoading()
		//设置本人成绩及排名信息
		(intent.getSerializableExtra("result_data") as? GaugeTransferBean)?.apply {
			findViewById<android.widget.TextView>(R.id.tv_score).text=score
			// Only the rank digits are coloured and scaled 1.3x. For example, rank 12 of 300 gives
			// "12/300" with the span covering characters 0 to 2.
			val rank1=this.t_rank.toString()+"/"+this.t_count
			val spannableRank1 = android.text.SpannableString(rank1)
			spannableRank1.setSpan(android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#333333")), 0, this.t_rank.toString().length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			spannableRank1.setSpan(android.text.style.RelativeSizeSpan(1.3f), 0, this.t_rank.toString().length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			findViewById<android.widget.TextView>(R.id.tv_total_rank).text=spannableRank1
			val rank2=this.p_rank.toString()+"/"+this.p_count
			val spannableRank2 = android.text.SpannableString(rank2)
			spannableRank2.setSpan(android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#3c7bfc")), 0, this.p_rank.toString().length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			spannableRank2.setSpan(android.text.style.RelativeSizeSpan(1.3f), 0, this.p_rank.toString().length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			findViewById<android.widget.TextView>(R.id.tv_position_rank).text=spannableRank2
			findViewById<android.widget.TextView>(R.id.tv_gauge_tv1).text=city
			findViewById<android.widget.TextView>(R.id.tv_gauge_tv2).text=company
			findViewById<android.widget.TextView>(R.id.tv_gauge_tv3).text=position
			findViewById<android.widget.TextView>(R.id.tv_gauge_tv4).text=score
			// The position count after the slash is drawn in grey through an HTML font tag.
			findViewById<android.widget.TextView>(R.id.tv_gauge_tv5).text=android.text.Html.fromHtml(
				"${this.p_rank}<font color='#999999'>/${this.p_count}</font>")
		}
		// Each adapter holds the same list that the observer clears and fills, so
		// notifyDataSetChanged is enough to show new rows.
		positionAdapter=RankingAdapter(positionList)
		findViewById<RecyclerView>(R.id.rv_position_rank).adapter=positionAdapter
		findViewById<RecyclerView>(R.id.rv_position_rank).layoutManager=LinearLayoutManager(this)
		totalAdapter=RankingAdapter(totalList)
		findViewById<RecyclerView>(R.id.rv_total_rank).adapter=totalAdapter
		findViewById<RecyclerView>(R.id.rv_total_rank).layoutManager=LinearLayoutManager(this)
		//RadioButton切换事件
		findViewById<android.widget.RadioGroup>(R.id.rg_gauge_rank).setOnCheckedChangeListener { _, checkedId ->
			if (checkedId==R.id.rb_position){
				showPosition=true
				findViewById<SmartRefreshLayout>(R.id.srl_ranking).setEnableLoadMore(moreEnables[0])
				findViewById<androidx.core.widget.NestedScrollView>(R.id.ll_position_rank).visibility= android.view.View.VISIBLE
				findViewById<RecyclerView>(R.id.rv_total_rank).visibility= android.view.View.GONE
			} else {
				showPosition=false
				findViewById<SmartRefreshLayout>(R.id.srl_ranking).setEnableLoadMore(moreEnables[1])
				findViewById<androidx.core.widget.NestedScrollView>(R.id.ll_position_rank).visibility= android.view.View.GONE
				findViewById<RecyclerView>(R.id.rv_total_rank).visibility= android.view.View.VISIBLE
				// The overall list is fetched only the first time it is shown and only when no
				// request is in flight. Otherwise the observer sends it once the position reply
				// arrives.
				if (totalList.isEmpty() && pendingPosition == null){
					pendingPosition = false
					vModel.getRanking(resultId,subId,6,page2,showPosition)
					showLoading()
				}
			}
		}
	}

	// A failed request is no longer in flight, so the next load or tab switch may ask again.
	override fun showDataFail(msg: String) {
		// Without this, onLoadMore and the tab switch would keep treating a request as in flight.
		pendingPosition = null
		super.showDataFail(msg)
	}

	override fun showNetError(error: Throwable) {
		pendingPosition = null
		super.showNetError(error)
	}

	//上拉加载更多回调
	private fun onLoadMore(it: RefreshLayout){
		// While a request is pending, another pull only closes the footer and sends nothing.
		if (pendingPosition != null){
			it.finishLoadMore()
			return
		}
		pendingPosition = showPosition
		if (showPosition){
			// The page is raised before the request, so the observer sees a page above 1 and
			// appends the rows.
			page1++
			vModel.getRanking(resultId,subId,6,page1,true)
		} else {
			page2++
			vModel.getRanking(resultId,subId,6,page2,false)
		}
	}
}
