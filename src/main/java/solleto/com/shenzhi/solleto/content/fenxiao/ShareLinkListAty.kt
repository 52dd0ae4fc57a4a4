/*
 * Lists the user's share links. initView binds a ShareLinkAdapter over the shared list, and
 * initData requests the links and shows loading. dataObserver then appends the result, switches
 * the empty and show-all views, and redraws.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import androidx.recyclerview.widget.LinearLayoutManager
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.activity_share_links.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.ShareLinkAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ShareUrlRsp
import solleto.com.shenzhi.solleto.vm.DistributionViewModel

/**
 * 分销 - 我的分享链接 列表
 */
class ShareLinkListAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    private var adapter: ShareLinkAdapter? = null

    /**
     * The adapter reads this same instance, so changes made here need notifyDataSetChanged before
     * they show.
     */
    private val list = ArrayList<ShareUrlRsp>()


    override fun getLayoutId() = R.layout.activity_share_links

    override fun initView() {
        adapter = ShareLinkAdapter(this@ShareLinkListAty, list)
        rv_share_link.adapter = adapter
        rv_share_link.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        vModel.requestShareUrlList()
        showLoading()
    }

    override fun dataObserver() {
        vModel.shareUrlListResult().quickObserveSuccess {
            hideLoading()
            // A null result counts as empty, and items are appended, so the list grows if a result
            // is delivered again.
            list.addAll(it ?: listOf())
            // Exactly one of the placeholder and the show-all label is visible, depending on
            // whether any link is held after appending.
            if (list.isEmpty()) {
                ll_data_empty.show()
                tv_show_all.hide()
            } else {
                ll_data_empty.hide()
                tv_show_all.show()
            }

            adapter?.notifyDataSetChanged()
        }
    }
}
