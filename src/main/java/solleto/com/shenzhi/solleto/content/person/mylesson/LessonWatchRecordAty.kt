/*
 * Shows the user's paged replay-history list and opens a chosen record either as a recorded replay
 * or as a live room. The first page is requested on start, pull-to-refresh resets page to 1, and
 * load-more increments it before requesting. The watchHistoryData observer reads page to decide
 * whether to replace or append rows and whether more pages exist. Tapping a row requests room
 * details through liveModel, and the livingData observer then picks replay or live entry.
 */
package solleto.com.shenzhi.solleto.content.person.mylesson

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.BJYPlayerSDK
import com.baijiayun.live.ui.LiveSDKWithUI
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.videoplayer.ui.PBRoomUI
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.adapter.WatchRecordAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.WatchHistoryRsp
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * 视频播放记录页面
 * 用户查看课程回放记录，可以再次观看
 */
class LessonWatchRecordAty : BaseActivity() {
    
    // 业务数据适配器
    private var recordAdapter: WatchRecordAdapter? = null
    // 播放记录数据源列表
    private val recordList = ArrayList<WatchHistoryRsp.VideoRecord>()
    // 分页页码
    private var page = 1
    // 视图模型 - 用于获取播放记录数据
    @BindViewModel
    lateinit var vModel: UserViewModel
    // 视图模型 - 用于获取直播间信息
    @BindViewModel
    lateinit var liveModel: ClassesViewModel

    override fun getLayoutId(): Int = R.layout.activity_watch_record

    /**
     * Both observers close the loading indicator that initData or a row click opened. Because
     * replace-versus-append is chosen from the current page, page must be set before each
     * getWatchHistory call.
     */
    override fun dataObserver() {
        vModel.watchHistoryData.quickObserveSuccess {
            hideLoading()
            findViewById<LinearLayout>(R.id.ll_data_empty).gone()
            findViewById<TextView>(R.id.tv_show_all).gone()
            val srl = findViewById<SmartRefreshLayout>(R.id.srl_watch_record)
            val historyData = it?.list
            // On page 1 the list is replaced. For example, 7 rows disable load-more and show the
            // all-loaded label, while 10 rows keep load-more enabled.
            if (page == 1) {
                recordList.clear()
                // The refresh listener also calls finishRefresh(2000), so this ends the header
                // early if the data arrives first.
                if (srl.isRefreshing) {
                    srl.finishRefresh()
                }
                if (historyData.isNullOrEmpty()) {
                    //显示数据为空
                    findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                    srl.setEnableLoadMore(false)
                } else if (historyData.size < 10) {
                    //显示已加载全部
                    srl.setEnableLoadMore(false)
                    findViewById<TextView>(R.id.tv_show_all).visible()
                } else srl.setEnableLoadMore(true)
            } else {
                srl.finishLoadMore()
                // On later pages, fewer than 10 rows, or none, means the last page. For example,
                // page 3 returning 4 rows appends them and stops further loading.
                if (historyData.isNullOrEmpty() || historyData.size < 10) {
                    srl.setEnableLoadMore(false)
                    findViewById<TextView>(R.id.tv_show_all).visible()
                } else srl.setEnableLoadMore(true)
            }
            // A null list appends nothing, but the adapter is still notified so a cleared page 1
            // shows as empty.
            recordList.addAll(historyData ?: emptyList())
            recordAdapter?.notifyDataSetChanged()
        }
        liveModel.livingData.quickObserveSuccess {
                hideLoading()
                it?.data?.let {

                    // A non-200 code with a message shows that message and stops. A non-200 code
                    // with an empty message still goes on to enter a room.
                    if (it.code != 200 && !it.msg.isNullOrEmpty()) {
                        ToastUtil.showToast(this, it.msg)
                        return@let
                    }
                    //没有房间码时进入回放，否则用参加码进入直播间
                    if (it.room_code.isNullOrEmpty()) {
                        // The replay branch first builds the player SDK with prefix as its custom
                        // domain and encryption on, then enters the replay room in landscape.
                        BJYPlayerSDK.Builder(this).setCustomDomain(it.prefix)
                            .setEncrypt(true).build()
                        val videoPlayConfig = VideoPlayerConfig()
                        videoPlayConfig.isLandscape = true
                        videoPlayConfig.userName = it.user_name
                        videoPlayConfig.userId = it.user_id.toString()
                        // Errors from entering the room are shown as a toast, and a null message
                        // becomes an empty toast.
                        PBRoomUI.enterPBRoom(this, it.room_id, it.token, "-1", videoPlayConfig) { it ->
                            ToastUtil.showToast(this, it ?: "")
                        }
                    } else{
                        // The live branch sets prefix as the environment prefix before joining by
                        // room code as a Student.
                        LiveSDK.customEnvironmentPrefix = it.prefix
                        LiveSDKWithUI.enterRoom(
                            this,
                            LPJoinCodeEnterRoomModel(
                                it.room_code,
                                it.user_name,
                                it.user_avatar,
                                LPConstants.LPUserType.Student
                            )
                        )
                    }
                }
            }

    }

    override fun initData() {
        vModel.getWatchHistory(page)
        showLoading()
    }

    override fun initView() {
        // A row click sends that record's id and level to getLivingData, and the result arrives in
        // the livingData observer.
        recordAdapter = WatchRecordAdapter(this, recordList) { id, level ->
            liveModel.getLivingData(id, level)
            showLoading()
        }
        findViewById<RecyclerView>(R.id.rv_watch_record).adapter = recordAdapter
        findViewById<RecyclerView>(R.id.rv_watch_record).layoutManager = LinearLayoutManager(this)
        val srl = findViewById<SmartRefreshLayout>(R.id.srl_watch_record)
        srl.setRefreshHeader(CommonHeader(this))
        srl.setRefreshFooter(ClassicsFooter(this))
        srl.setOnRefreshListener {
            // 下拉刷新 - 重置页码并重新加载数据
            page = 1
            vModel.getWatchHistory(page)
            srl.finishRefresh(2000)
        }
        // page is increased before the request so that the observer appends the new rows instead
        // of replacing the list.
        srl.setOnLoadMoreListener {
            // 上拉加载更多 - 增加页码并加载更多数据
            page++
            vModel.getWatchHistory(page)
            srl.finishLoadMore(2000)
        }
        val findViewById = findViewById<LinearLayout>(R.id.ll_data_empty)
        val params = findViewById.layoutParams
        // 空数据布局高度：屏幕高度减去 44dp 及两个系统栏高度
        params.height = (ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44F) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight())
        // Reassigning layoutParams applies the computed height, so the empty view fills the space
        // below the title area.
        findViewById.layoutParams = params
    }
}
