/*
 * Shows one subject's detail screen: a banner carousel, a pull-to-refresh wrapper, a share action
 * and three tabs linked to a pager of sub-fragments. initData reads the subject id and asks
 * HomeViewModel for details. The observer set up in dataObserver receives the result, fills the
 * banner list in place and ends any loading or refresh state. initView wires the widgets, and both
 * the refresh listener and the share link reuse the same stored subjectId.
 */
package solleto.com.shenzhi.solleto.content.home.subject

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.umeng.socialize.bean.SHARE_MEDIA
import com.youth.banner.indicator.CircleIndicator
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_subject_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.BannerAdapter
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.SubjectDetailRsp
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class SubjectDetailActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: HomeViewModel

    /**
     * Stays null until initView builds it, so the observer's notify call does nothing if data
     * arrives first.
     */
    private var bannerAdapter: BannerAdapter<SubjectDetailRsp.Banner>? = null
    private val frags = ArrayList<SubjectSubFragment>()
    /**
     * Falls back to "0" when no id extra is passed. Both the detail request and the share link use
     * it.
     */
    private var subjectId = "0"

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val bannerList = mutableListOf<SubjectDetailRsp.Banner>()

    override fun dataObserver() {
        // A null result clears the banners and passes a null title. Loading is hidden only on this
        // success path.
        vModel.subjectDetailResult.quickObserveSuccess {
            hideLoading()
            base_title.setTitleText(it?.name)
            srl_subject.let { srl ->
                if (srl.isRefreshing()) {
                    srl.finishRefresh()
                }
            }
            bannerList.clear()
            bannerList.addAll(it?.banner ?: emptyList())
            bannerAdapter?.notifyDataSetChanged()
            // Jumps back to the first banner without animation, since the old position may be past
            // the end of the new list.
            subject_banner.setCurrentItem(0, false)
        }
    }

    override fun initData() {
        subjectId = intent.getStringExtra("id") ?: "0"
        vModel.requestSubjectDetail(subjectId)
        showLoading()
    }

    override fun initView() {
        base_title.settingClick {
            // The URL is built on each click from the current subjectId.
            val url = "https://m.portal.example/activity/subject/index/id/$subjectId.html"
            val dialog = ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
                override fun copyLink(dialog: ShareFriendDialog) {
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val mClipData = ClipData.newPlainText("label", url)
                    cm.setPrimaryClip(mClipData)
                    ToastUtil.toast(
                        context = this@SubjectDetailActivity,
                        msg = "链接已复制~"
                    )
                    dialog.dismiss()
                }

                override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                    ShareUtils(this@SubjectDetailActivity).setShareContent(url = url, title = "明远专题", description = "考编之路，明远起步")
                        .shareTo(type)
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        srl_subject.setRefreshHeader(CommonHeader(this))
        srl_subject.setOnRefreshListener {
            vModel.requestSubjectDetail(subjectId)
            // Closes the refresh header after one second, even if no response has come. The
            // observer also closes it if it is still open.
            srl_subject.finishRefresh(1000)
        }

        // Tab order must match frag order, because position alone links the two.
        tabs_subject.removeAllTabs()
        tabs_subject.addTab(tabs_subject.newTab().setText("网课"))
        tabs_subject.addTab(tabs_subject.newTab().setText("图书"))
        tabs_subject.addTab(tabs_subject.newTab().setText("资料"))

        frags.clear()
        // Pager position i gets argument i + 1, so the first tab gets 1 and the third gets 3.
        for (i in 0..2) {
            frags.add(SubjectSubFragment.newInstance(i + 1))
        }
        // Returns the pre-built instances from frags rather than making new ones per position.
        vp_subject.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return frags.size
            }

            override fun createFragment(position: Int): SubjectSubFragment {
                return frags[position]
            }
        }
        // Together with the tab listener below, this keeps the pager and tabs in sync in both
        // directions, and switches pages without smooth scrolling.
        vp_subject.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabs_subject.selectTab(tabs_subject.getTabAt(position))
            }
        })
        tabs_subject.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                vp_subject.setCurrentItem(tab?.position ?: 0, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        bannerAdapter = BannerAdapter(bannerList) {}
        // Auto-advances the banner every 3000 ms.
        subject_banner.setLoopTime(3000L)
        subject_banner.addBannerLifecycleObserver(this).setAdapter(bannerAdapter)
        // For example, a 1080 px wide screen at density 3 leaves 1080 − 120 = 960 px, and 960 × 40
        // / 101 ≈ 380.2, which truncates to 380 px.
        val layoutParams = subject_banner.layoutParams
        // Banner height follows a 101:40 ratio of the available width
        layoutParams.height = ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40f)) * 40 / 101.0).toInt()
        subject_banner.layoutParams = layoutParams
        subject_banner.setIndicator(CircleIndicator(this))
        subject_banner.setIndicatorNormalColorRes(R.color.color_f2f7ff)
        subject_banner.setIndicatorSelectedColorRes(R.color.color_3c7bfc)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subject_detail
    }

}
