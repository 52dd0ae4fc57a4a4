/*
 * Shows the users returned by the view model's share-user-list request in a RecyclerView and
 * switches between an empty-state panel and a "show all" label. initView builds the adapter over
 * shareUserList, initData starts the request and shows loading, and the dataObserver callback
 * fills that same list and refreshes the adapter. The adapter and the observer share one list
 * instance, so results must be added to it rather than assigned as a new list.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.ShareUserAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ShareUserListItem
import solleto.com.shenzhi.solleto.vm.DistributionViewModel

/**
 * 分销关联用户
 */
class ShareUserListAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: DistributionViewModel
    private var adapter: ShareUserAdapter? = null
    /**
     * Passed to the adapter by reference; each delivery is appended, so a second delivery would
     * add to the earlier rows instead of replacing them.
     */
    private val shareUserList = ArrayList<ShareUserListItem>()

    override fun dataObserver() {
        quickObserveSuccess(vModel.shareUserListData()) {
            hideLoading()
            // A null payload adds nothing, so with no earlier rows it falls into the empty-state
            // branch.
            shareUserList.addAll(it ?: arrayListOf())
            if (shareUserList.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                findViewById<TextView>(R.id.tv_show_all).gone()
            } else {
                findViewById<LinearLayout>(R.id.ll_data_empty).gone()
                findViewById<TextView>(R.id.tv_show_all).visible()
            }
            // If initView has not created the adapter yet, the ?. skips the refresh.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        vModel.requestShareUserList()
        showLoading()
    }

    override fun initView() {
        adapter = ShareUserAdapter(this, shareUserList)
        findViewById<RecyclerView>(R.id.rv_share_user).apply {
            adapter = this@ShareUserListAty.adapter
            layoutManager = LinearLayoutManager(this@ShareUserListAty)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_share_users
}
