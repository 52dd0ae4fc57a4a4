/*
 * Shows one article's detail page: it loads the article by id, then fills header, status, HTML
 * body, timeline, positions, related items, attachments and recommended lessons from the first
 * detail response. Later detail responses only refresh the position list with search results.
 * Favourite, share and teacher-contact actions call view models and wait for their results in the
 * observers in dataObserver. The share payload and teacher QR are fetched on the first tap and
 * cached in fields, so later taps act at once. The body view can be expanded to full height or
 * collapsed back to 220dp.
 */
package solleto.com.shenzhi.solleto.content.found

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.umeng.socialize.bean.SHARE_MEDIA
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.visible

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_article_detail.*

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.adapter.AboutAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.ArticleTimeAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.ExtraFileAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.PositionAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.RecommendLessonAdapter
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.SpinnerListPopupWindow
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.response.TeacherQrRsp
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.isToday
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel

/**
 * initView wires listeners and adapters, dataObserver reacts to view-model results, and initData
 * reads the id and starts the first load.
 */
class ArticleDetailActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: HomeViewModel

    @BindViewModel
    lateinit var userModel: UserViewModel

    @BindViewModel
    lateinit var collectModel: ExamingViewModel

    /**
     * Whether the content view is at full height; it starts collapsed and flips on each tap of the
     * toggle.
     */
    private var isExpand = false
    /**
     * Local favourite flag, seeded from is_collect and flipped on each successful collect call;
     * the response body is never read.
     */
    private var hasCollect = false

    private var aboutAdapter: AboutAdapter<ArticleDetailRsp.About>? = null
    private val aboutList = ArrayList<ArticleDetailRsp.About>()
    private val extraList = ArrayList<ArticleDetailRsp.Extra>()
    private var extraAdapter: ExtraFileAdapter<ArticleDetailRsp.Extra>? = null
    private var timeAdapter: ArticleTimeAdapter? = null
    private val timeList = ArrayList<ArticleDetailRsp.ArticleTime>()
    private val positionList = ArrayList<ArticleDetailRsp.Station>()
    private var positionAdapter: PositionAdapter<ArticleDetailRsp.Station>? = null
    private var recommendLessonAdapter: RecommendLessonAdapter? = null
    private val recommendLessonList = ArrayList<ArticleDetailRsp.RecommendLesson>()
    /**
     * Comes from the "id" extra, with "0" as the fallback; used for every request the page makes.
     */
    private var articleId = "0"
    /**
     * 1 for the first spinner label and 2 for the second; sent with each position search.
     */
    private var searchType = 1
    /**
     * Stays null until the first non-null detail response arrives, so it also tells the observer
     * whether a response is the initial page load or a search result.
     */
    private var detailRsp: ArticleDetailRsp? = null
    /**
     * Cached share payload; while null, tapping share requests it, and the observer opens the
     * dialog when it arrives.
     */
    private var shareData: ShareDetailRsp.Data? = null
    private var searchTypeWindow: SpinnerListPopupWindow<String>? = null
    /**
     * Cached teacher QR; while null, the join button requests it instead of launching the mini
     * program.
     */
    private var teacherQr: TeacherQrRsp.TeacherQr? = null
    override fun getLayoutId() = R.layout.activity_article_detail

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // gone() hides a view, visible() shows it
        tabs_article_detail.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Position 1 shows the second panel; any other tab, or a null tab, shows the first.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position == 1) {
                    ll_detail_tab1.gone()
                    ll_detail_tab2.visible()
                } else {
                    ll_detail_tab1.visible()
                    ll_detail_tab2.gone()
                }
            }
        })
        // Opens the full position list for this article, passing the id under "article_id".
        tv_more_position.setOnClick {
            val intent = Intent(this, PositionListActivity::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf("article_id" to articleId))
            startActivity(intent)
        }

        tv_content.setOnClick {
            MyLog.logI("tv_content click")
            // Opens the article's source url in an external viewer; with no url the tap does
            // nothing, and with no app to handle it the tap is only logged.
            if (!detailRsp?.info?.url.isNullOrEmpty()) {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(detailRsp?.info?.url)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    MyLog.logI("tv_content no activity for url")
                }
            }
        }
        tv_change_web_height.setOnClick {
            // The label and arrow are switched in the same branch as the height, so the text
            // always matches the current state.
            isExpand = !isExpand
            val layoutParams = tv_content.layoutParams
            if (isExpand) {
                tv_change_web_height.text = "收起"
                tv_change_web_height.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.mipmap.ic_blue_arrow_up, 0
                )
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                tv_change_web_height.text = "展开查看全文"
                tv_change_web_height.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.mipmap.ic_blue_arrow_down, 0
                )
                // Collapsed height is 220dp converted to pixels for the current screen density.
                layoutParams.height = SizeUtils.dp2px(220F)
            }
            tv_content.layoutParams = layoutParams
        }

        aboutAdapter = AboutAdapter(aboutList)
        rv_about.adapter = aboutAdapter
        rv_about.layoutManager = LinearLayoutManager(this)
        // Attachments open their url in an external viewer; entries with an empty url are ignored.
        // Unlike the content link, no ActivityNotFoundException is caught here.
        extraAdapter = ExtraFileAdapter(extraList) {
            if (!it.url.isNullOrEmpty()) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(it.url)
                    )
                )
            }
        }
        rv_extra.adapter = extraAdapter
        rv_extra.layoutManager = LinearLayoutManager(this)

        recommendLessonAdapter = RecommendLessonAdapter(this, recommendLessonList)
        rv_recommend_lesson.adapter = recommendLessonAdapter
        rv_recommend_lesson.layoutManager = LinearLayoutManager(this)

        timeAdapter = ArticleTimeAdapter(timeList)
        rv_time.adapter = timeAdapter
        rv_time.layoutManager = LinearLayoutManager(this)

        positionAdapter = PositionAdapter(this, positionList)
        rv_position.adapter = positionAdapter
        rv_position.layoutManager = LinearLayoutManager(this)

        // First tap fetches the QR and shows loading; the teacherQrData observer then launches the
        // mini program.
        tv_jiaqun.setOnClick {
            if (teacherQr == null) {
                userModel.getTeacherQr(articleId)
                showLoading()
            } else {
                openMiniProgram()
            }
        }

        base_title.settingClick2 {
            // articleId must parse as an Int here, while other requests send it as a string.
            collectModel.collectExam(articleId.toInt(), 0, 11)
            showLoading()
        }
        base_title.settingClick {
            // Same lazy pattern as the QR: fetch once, then reuse shareData.
            if (shareData == null) {
                vModel.getShareDetail(1, 1, articleId)
                showLoading()
            } else {
                showShareDialog()
            }
        }
        tv_search_type.setOnClick {
            // The popup is built on first tap and reused, so its width is taken from the spinner's
            // measured width at that moment.
            if (searchTypeWindow == null) {
                searchTypeWindow = SpinnerListPopupWindow(
                    this, listOf("单位", "专业"), tv_search_type.measuredWidth
                ) {
                    // Picking the label already shown changes nothing.
                    if (tv_search_type.text.toString() == it) {
                        return@SpinnerListPopupWindow
                    }
                    tv_search_type.text = it
                    et_search.hint = "搜索$it"
                    // Any label other than the first maps to 2.
                    searchType = if (it == "单位") 1 else 2
                }
            }
            searchTypeWindow?.showAsDropDown(tv_search_type)
        }
        // Keyboard search runs the same checks as the search icon.
        et_search.setOnEditorActionListener { view, actionId, event ->
            handleSearchAction(view, actionId, event)
        }
        iv_search.setOnClick {
            if (et_search.text.isNullOrBlank()) {
                ToastUtil.show(this, "请输入搜索关键词！")
            } else {
                doSearch(et_search.text.toString().trim())
                et_search.clearFocus()
                KeyboardUtils.hideSoftInput(et_search)
            }
        }
    }

    /**
     * Blank input shows a toast instead of searching; trimmed text is sent, then focus and the
     * soft keyboard are dismissed.
     */
    private fun handleSearchAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (et_search.text.isNullOrBlank()) {
                ToastUtil.show(this, "请输入搜索关键词！")
            } else {
                doSearch(et_search.text.toString().trim())
                et_search.clearFocus()
                KeyboardUtils.hideSoftInput(et_search)
            }
        }
        // Returns true for every action id, so the editor treats all actions as handled, not only
        // search.
        return true
    }

    @SuppressLint("SimpleDateFormat")
    override fun dataObserver() {
        // The first response fills the whole page; later ones are position search results
        quickObserveSuccess(vModel.articleDetailData) {
            hideLoading()
            // A null first response leaves detailRsp null, so the next response is still treated
            // as the full page load.
            if (detailRsp == null) {
                detailRsp = it
                if (it != null) {
                    // Elvis binds tighter than the comparison, so this is (is_collect ?: 0) > 0; a
                    // missing value counts as not collected.
                    hasCollect = it.info?.is_collect ?: 0 > 0
                    base_title.settingImage2(if (hasCollect) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
                    tv_main_name.text = it.info?.title
                    tv_source.text = "来源：${if (it.info?.url.isNullOrEmpty()) "无" else "${if (it.info?.url!!.startsWith("http")) "官网" else it.info?.url}"}"
                    // Falls back to create_time when update_time is empty; the timestamps are in
                    // seconds, so multiplying by 1000 gives the milliseconds SimpleDateFormat
                    // expects.
                    val updateTime = if (it.info?.update_time.isEmpty()) {
                        SimpleDateFormat("yyyy-MM-dd").format((it.info?.create_time ?: 0L) * 1000)
                    } else {
                        SimpleDateFormat("yyyy-MM-dd").format((it.info?.update_time ?: 0L) * 1000)
                    }
                    // A date formatted as today's is replaced by the "published today" label.
                    tv_time.text =
                        if (updateTime.isToday()) "今日发布" else updateTime
                    when (it.info?.status_num) {
                        1 -> iv_state.setImageResource(R.mipmap.txt_jijiang)
                        2 -> iv_state.setImageResource(R.mipmap.txt_zhengzai)
                        3 -> iv_state.setImageResource(R.mipmap.txt_jieshu)
                    }
                    tv_state.text = "共招${it.info?.invite_num}人，${it.info?.station_num}个职位"
                    tv_content.dealHtml(it.info?.content.orEmpty(), true)
                    timeList.clear()
                    timeList.addAll(it.info?.time ?: emptyList())
                    timeAdapter?.notifyDataSetChanged()
                    positionList.clear()
                    positionList.addAll(it.info?.station_list ?: emptyList())
                    positionAdapter?.notifyDataSetChanged()
                    // With no positions, the search bar is hidden as well as the list, since there
                    // is nothing to search.
                    if (positionList.isEmpty()) {
                        ll_for_search.gone()
                        rv_position.gone()
                        ll_data_empty.visible()
                        tv_more_position.gone()
                    } else {
                        ll_for_search.visible()
                        rv_position.visible()
                        ll_data_empty.gone()
                        // The "more" link appears only when the server count exceeds 15, e.g.
                        // station_num 16 shows it and 15 hides it, whatever the length of the
                        // returned list.
                        if ((it.info?.station_num ?: 0) > 15) {
                            tv_more_position.visible()
                        } else {
                            tv_more_position.gone()
                        }
                    }
                    if (it.about.isNullOrEmpty()) {
                        ll_about.gone()
                    } else {
                        ll_about.visible()
                        aboutList.clear()
                        aboutList.addAll(it.about ?: emptyList())
                        aboutAdapter?.notifyDataSetChanged()
                    }
                    if (it.info?.annex_text.isNullOrEmpty()) {
                        cv_extra.gone()
                    } else {
                        cv_extra.visible()
                        extraList.clear()
                        extraList.addAll(it.info?.annex_text ?: emptyList())
                        extraAdapter?.notifyDataSetChanged()
                    }
                    if (it.info?.course_data.isNullOrEmpty()) {
                        cv_recommend_lesson.gone()
                    } else {
                        cv_recommend_lesson.visible()
                        recommendLessonList.clear()
                        recommendLessonList.addAll(it.info?.course_data ?: emptyList())
                        recommendLessonAdapter?.notifyDataSetChanged()
                    }
                    tv_disclaimers.text = it.disclaimers
                }
            } else {
                // Search results replace positionList but leave the search bar visible, so the
                // user can search again after an empty result.
                if (it != null) {
                    positionList.clear()
                    positionList.addAll(it.info?.station_list ?: emptyList())
                    positionAdapter?.notifyDataSetChanged()
                    if (positionList.isEmpty()) {
                        ll_search_result.gone()
                        rv_position.gone()
                        ll_data_empty.visible()
                        tv_more_position.gone()
                    } else {
                        ll_search_result.visible()
                        // Shows the server's total count, which can be larger than the rows
                        // returned.
                        tv_result_num.text = "${it.info?.station_num ?: 0}"
                        rv_position.visible()
                        ll_data_empty.gone()
                        if ((it.info?.station_num ?: 0) > 15) {
                            tv_more_position.visible()
                        } else {
                            tv_more_position.gone()
                        }
                    }
                }
            }
        }
        // A null QR in the response leaves teacherQr null, so the next tap requests it again.
        quickObserveSuccess(userModel.teacherQrData) {
            hideLoading()
            teacherQr = it?.data
            if (teacherQr != null) {
                openMiniProgram()
            }
        }
        quickObserveSuccess(vModel.shareDetailData) {
            hideLoading()
            shareData = it?.data
            if (shareData != null) {
                showShareDialog()
            }
        }
        // Each success flips the icon without checking the server state, so one collect call
        // toggles between collected and not collected.
        quickObserveSuccess(collectModel.collectData) {
            hideLoading()
            hasCollect = !hasCollect
            base_title.settingImage2(if (hasCollect) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
        }
    }

    /**
     * Called only after shareData is set, which is why share can use shareData!!.
     */
    private fun showShareDialog() {
        ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText("label", shareData?.url_link)
                )
                ToastUtil.show(this@ArticleDetailActivity, "链接已复制~")
                dialog.dismiss()
            }

            override fun share(
                dialog: ShareFriendDialog,
                type: SHARE_MEDIA
            ) {
                // Shares the link with the article's title, forward text and icon to the chosen
                // platform.
                ShareUtils(this@ArticleDetailActivity).setShareContent(
                    shareData!!.url_link,
                    detailRsp?.info?.title,
                    detailRsp?.info?.forward,
                    detailRsp?.info?.icon
                ).shareTo(type)
                dialog.dismiss()
            }
        }).show()
    }

    override fun initData() {
        // Stores the id before the request, because every later action reads articleId.
        articleId = intent.getStringExtra("id") ?: "0"
        vModel.loadArticleDetail(articleId, 1)
        showLoading()
    }

    private fun doSearch(s: String) {
        // Results come back through articleDetailData and take the non-first branch of its
        // observer.
        vModel.searchPosition(articleId, 1, searchType, s)
        showLoading()
    }

    private fun openMiniProgram() {
        val api =
            BaseApplication.wxHolder.getWxApi()
        val launchMiniProgram =
            WXLaunchMiniProgram.Req()
        launchMiniProgram.userName = "YOUR_MINIPROGRAM_USERNAME"
        // The QR value is passed as the qr query parameter of the mini-program path; if the WeChat
        // API holder returns null, no request is sent.
        launchMiniProgram.path = "packOther/pages/beikao/index?qr=${teacherQr?.wecom_qr}"
        launchMiniProgram.miniprogramType = 0
        api?.sendReq(launchMiniProgram)
    }
}
