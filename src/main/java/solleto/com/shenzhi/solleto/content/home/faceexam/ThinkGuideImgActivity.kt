/*
 * Shows a list of guide-image items fetched through FaceExamViewModel in a vertical RecyclerView,
 * with an empty-state view when the result has no entries. initView hands the shared dataList to
 * the adapter, and initData requests the list and shows loading. The success observer registered
 * in dataObserver hides loading, clears and refills that same list in place, and then notifies the
 * adapter.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.ThinkGuideImgAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ThinkGuideImgRsp
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel

class ThinkGuideImgActivity : BaseActivity() {
    /**
     * The one list instance given to the adapter in initView; it is cleared and refilled, never
     * reassigned.
     */
    private val dataList = ArrayList<ThinkGuideImgRsp.ThinkGuideImgSub>()
    private var adapter: ThinkGuideImgAdapter? = null

    @BindViewModel
    lateinit var vModel: FaceExamViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_think_guide_img
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.thinkGuideImgData) {
            hideLoading()
            // Both views get gone() first so every result starts from one state; the branch below
            // then gives visible() to only one of them.
            findViewById<TextView>(R.id.tv_show_all).gone()
            findViewById<LinearLayout>(R.id.ll_data_empty).gone()
            dataList.clear()
            // A null response and an empty data list both count as empty, so tv_show_all appears
            // only when at least one item came back.
            if (it?.data == null || it.data.isEmpty()) {
                findViewById<LinearLayout>(R.id.ll_data_empty).visible()
            } else {
                findViewById<TextView>(R.id.tv_show_all).visible()
            }
            // The elvis fallback makes a null response leave the list empty instead of throwing.
            dataList.addAll(it?.data ?: emptyList())
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        adapter = ThinkGuideImgAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.rv_think_guide).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_think_guide).layoutManager =
            LinearLayoutManager(this)

        // Let the empty view fill the screen below the title and system bars
        findViewById<LinearLayout>(R.id.ll_data_empty).apply {
            val layoutParams = this.layoutParams
            // Example: on a 2000px screen at 3x density, with a 72px status bar and a 126px nav
            // bar, the height is 2000 - 177 - 72 - 126 = 1625px.
            layoutParams.height =
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(59f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            this.layoutParams = layoutParams
        }
    }

    override fun initData() {
        // The request is sent before the loading indicator shows; the observer's hideLoading
        // closes it when a success result arrives.
        vModel.getThinkGuideImgList()
        showLoading()
    }
}
