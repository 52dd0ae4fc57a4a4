/*
 * Shows one course's detail screen: it loads the course by the id passed in the intent, then fills
 * the header, the price and purchase panels, a group-buy list and four tabbed sections from one
 * response. initView wires the adapters and click handlers before any data arrives, initData
 * starts the first fetch, and dataObserver reacts to view-model results and event-bus signals,
 * which all end in a fresh fetch of the detail. The activity owns the mutable lists that the
 * adapters hold, so every load clears and refills those same instances and then notifies the
 * adapter. A one-second handler loop redraws group-buy countdowns in the list and in any open
 * popup; onDestroy ends it. Share links are cached per share type, so only the first tap of each
 * share button hits the network.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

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
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.isVisible
import com.telnovel.ktwing.ext.show

import kotlinx.android.synthetic.main.activity_classes_detail.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.book.OrderPinAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.CatalogAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.KeywordAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonResourceAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.TeacherDesAdapter
import solleto.com.shenzhi.solleto.content.exam.adapter.ImgAdapter
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.content.order.CreateOrderAty
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.content.person.VipCenterActivity
import solleto.com.shenzhi.solleto.dialog.NoticeDialog
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AllPinGroupWindow
import solleto.com.shenzhi.solleto.popupwindow.JoinPinWindow
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.response.Handout
import solleto.com.shenzhi.solleto.response.OrderPin
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.getImgFromHtml
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.InformationViewModel
import solleto.com.shenzhi.solleto.widget.MyWebView

class ClassesDetailAty : BaseActivity() {

    /**
     * Adapter over orderPinList; the handler tick and each detail load call notifyDataSetChanged
     * on it.
     */
    private var orderPinAdapter: OrderPinAdapter? = null
    /**
     * Popup listing every group-buy order; it is recreated on each "more" tap, and its countdown
     * is refreshed only while it is showing.
     */
    private var showAllPinWindow: AllPinGroupWindow? = null
    /**
     * Join-order popup from showPinWindow; the ticker also refreshes its countdown while it is
     * showing.
     */
    private var joinWindow: JoinPinWindow? = null
    /**
     * Built on the first tap of tv_show_notice from noticeContent at that moment, then reused for
     * later taps.
     */
    private var noticeDialog: NoticeDialog? = null
    /**
     * Guards against a second download: it is set true when a download starts and false when one
     * fails.
     */
    private var isLoading = false
    /**
     * Drives the one-second countdown loop with message code 26; it is set to null in onDestroy so
     * a running tick stops reposting.
     */
    private var timeHandler: Handler? = null
    /**
     * Cached share responses, index 1 for shareType 1 (share to friends) and 2 for shareType 2
     * (share to earn); while a slot is non-null its button opens the share dialog without
     * fetching.
     */
    private var shareData1: ShareDetailRsp.Data? = null
    private var shareData2: ShareDetailRsp.Data? = null

    @BindViewModel
    lateinit var vModel: ClassesViewModel
    @BindViewModel
    lateinit var shareModel: InformationViewModel
    @BindViewModel
    lateinit var examModel: ExamingViewModel
    /**
     * Index of the last selected tab; each detail load selects this tab again, so a refresh keeps
     * the user's section.
     */
    private var tabSelect = 0

    private var classId = 0

    /**
     * Mirrors is_have == 1 from the last response; it is handed to the catalog adapter and to
     * PlayLessonActivity.
     */
    private var isHad = false

    /**
     * Resume position for the play button: lastLevel 1 means lastPostId is a chapter id, 2 means
     * it is a sub-section id, 0 means none.
     */
    private var lastLevel = 0
    private var lastPostId = 0
    private var hasCollect = false
    /**
     * Group-buy id from the detail's order, used to build the invite link in shareFriend.
     */
    private var pinId = 0

    private var desImgAdapter: ImgAdapter? = null
    private var catalogAdapter: CatalogAdapter<ClassesDetailRsp.Child>? = null
    private var resAdapter: LessonResourceAdapter? = null

    private var className = ""
    private var classIcon = ""
    private var classForward = ""

    /**
     * Backing lists shared with their adapters by reference, so they are refilled in place and
     * never reassigned.
     */
    private var desImgs = arrayListOf<String>()
    private var catalogList = arrayListOf<ClassesDetailRsp.Child>()
    private var resList = arrayListOf<Handout>()
    /**
     * Tab titles; their order fixes the positions showContentPart switches on: 0 catalog, 1
     * introduction, 2 materials, 3 teachers.
     */
    private val strList = arrayListOf("课程目录", "课程介绍", "学习资料", "授课老师")

    private val keyWordList = arrayListOf<String>()
    private var orderPinList = arrayListOf<OrderPin>()

    private var noticeContent = ""
    /**
     * Selects which cached share slot sharePage reads; it is set by the two share buttons before
     * any fetch.
     */
    private var shareType = 1

    override fun dataObserver() {

        // Both event-bus signals only refetch; the result comes back through the classesDetailData
        // observer below.
        LiveEventBus.get<String>("refresh_lesson_detail").observe(this, {
            vModel.getClassesDetail(classId)
        })

        LiveEventBus.get<String>("login_state_changed").observe(this, {
            vModel.getClassesDetail(classId)
        })

        quickObserveSuccess(vModel.classesDetailData) { data ->
            data?.run {
                // The server sends collect as an int, and only 1 counts as collected.
                hasCollect = collect == 1
                iv_collect_sign.setImageResource(if (hasCollect) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
                tv_class_name.text = name
                className = name
                classIcon = icon
                classForward = forward
                tv_class_description.text = brief
                // lineCount is known only after layout, so the check is posted; a brief longer
                // than two lines is clamped to two and gets the expand toggle.
                tv_class_description.post {
                    if (tv_class_description.lineCount > 2) {
                        tv_class_description.maxLines = 2
                        tv_expand_pack.show()
                    } else {
                        tv_expand_pack.hide()
                    }
                }
                keyWordList.clear()
                keyWordList.addAll(seo_keyword_text)
                if (keyWordList.isEmpty()) {
                    rv_class_keywords.hide()
                } else {
                    rv_class_keywords.show()
                    rv_class_keywords.adapter?.notifyDataSetChanged()
                }
                // price arrives as a string and is parsed to Double; when the utils isEmpty
                // extension holds for it, the label reads 免费 (free), otherwise ￥ plus the raw
                // string.
                tv_price.text = if (price.toDouble().isEmpty()) "免费" else "￥${price}"
                tv_ori_price.text = re_price
                tv_sold_count.text = "${sales}人购买"
                noticeContent = refund_treaty
                // A paid course the user doesn't own gets the price card; a free or owned course
                // gets the single tv_free_add button instead.
                if (!price.toDouble().isEmpty() && is_have != 1) {
                    cv_for_prices.show()
                    tv_free_add.hide()
                    tv_single_price.text = "￥${price}"
                    tv_vip_price.text = "￥${vip_price}"
                    ll_vip_buy.show()
                    // VIP users see only the VIP purchase entry; the single-purchase row is hidden
                    // for them.
                    if (is_vip == 1) {
                        ll_single_buy.hide()
                    } else {
                        ll_single_buy.show()
                    }
                    // is_ping == 2 switches to the group-buy layout: the pin buttons and group row
                    // appear and the plain price row is hidden.
                    if (is_ping == 2) {
                        pinId = order.pin_id
                        ll_pin_buy.show()
                        ll_pin_group.show()
                        ll_price.hide()

                        tv_vip_price.text = "￥${vip_price}"
                        tv_pin_price.text = "￥${pin_price}"
                        tv_group_price.text = pin_price
                        tv_group_persons.text = "${pin_num}人成团"
                        tv_single_buy.text = "单独购买￥${price}"
                        if (orderPing.isNullOrEmpty()) {
                            ll_pin_orders.hide()
                        } else {
                            ll_pin_orders.show()
                            orderPinList.clear()
                            // At most five orders are listed inline; with eight orders, subList(0,
                            // 5) shows the first five and the "more" link opens a popup holding
                            // the whole detail.
                            if (orderPing.size <= 5) {
                                orderPinList.addAll(orderPing)
                                tv_show_more_group.invisible()
                            } else {
                                orderPinList.addAll(orderPing.subList(0, 5))
                                tv_show_more_group.show()
                            }
                            // The listener is set again on every load, so the popup it opens
                            // always gets the latest detail through this@run.
                            tv_show_more_group.setOnClick {
                                showAllPinWindow =
                                    // 所有拼团信息弹窗
                                    AllPinGroupWindow(this@ClassesDetailAty, this@run,
                                        {
                                            // 邀请好友
                                            shareFriend()
                                        },
                                        {
                                            showPinWindow(it)
                                        }
                                    )
                                showAllPinWindow?.showAtLocation(tv_price, Gravity.CENTER, 0, 0)
                            }
                            orderPinAdapter?.notifyDataSetChanged()
                            // Starts the countdown ticker, which then reposts itself every second
                            // from handleMessage.
                            timeHandler?.sendEmptyMessageDelayed(26, 1000)
                        }
                        // When order.status is 9, the pin button becomes an invite button and its
                        // click listener from initView is replaced by shareFriend.
                        if (order.status == 9) {
                            tv_pin_price.hide()
                            tv_pin_buy_or_invited.text = "邀请好友"
                            ll_pin_buy.setOnClick {
                                // 邀请好友
                                shareFriend()
                            }
                        }
                    } else {
                        ll_price.show()
                        ll_pin_buy.hide()
                        ll_pin_group.hide()
                        ll_pin_orders.hide()
                    }
                } else {
                    cv_for_prices.hide()
                    tv_free_add.show()
                    // For an owned course, last_chapter is checked before last_sub; e.g.
                    // last_chapter 0 and last_sub 37 give lastLevel 2, lastPostId 37 and the label
                    // 继续观看 (continue watching).
                    if (is_have == 1) {
                        // 已加入
                        tv_free_add.text =
                            if (last_chapter > 0) {
                                lastLevel = 1
                                lastPostId = last_chapter
                                "继续观看"
                            } else if (last_sub > 0) {
                                lastLevel = 2
                                lastPostId = last_sub
                                "继续观看"
                            } else {
                                "立即观看"
                            }
                    } else {
                        // This label doubles as the mode flag: the tv_free_add click handler
                        // compares its text to tell free-add from play.
                        tv_free_add.text = "添加课程"
                    }
                }
                // 描述图片
                if (content.isNullOrEmpty()) {
                    rl_des.hide()
                    rv_des_imgs.hide()
                } else {
                    desImgs.clear()
                    desImgs.addAll(getImgFromHtml(content))
                    if (desImgs.isEmpty()) {
                        rv_des_imgs.hide()
                        rl_des.show()
                        rl_des.removeAllViews()
                        val web = MyWebView(this@ClassesDetailAty)
                        rl_des.addView(web, RelativeLayout.LayoutParams(-1, -2))
                        web.loadHtmlData(content)
                    } else {
                        rl_des.hide()
                        rv_des_imgs.show()
                        desImgAdapter?.notifyDataSetChanged()
                    }
                }

                // 课程列表
                isHad = is_have == 1
                catalogList.clear()
                catalogList.addAll(child)
                // The model objects are changed in place so the adapter draws the first section
                // and its first chapter expanded.
                if (catalogList.isNotEmpty()) {
                    // 把第一个默认展开
                    catalogList[0].isExpand = true
                    if (catalogList[0].courseChapter.isNotEmpty()) {
                        catalogList[0].courseChapter[0].isExpand = true
                    }
                }
                catalogAdapter?.setIsHad(isHad)
                catalogAdapter?.notifyDataSetChanged()

                // 课程资料
                resList.clear()
                resList.addAll(handout)
                resAdapter?.notifyDataSetChanged()

                // 授课老师
                rv_teachers.adapter = TeacherDesAdapter(this@ClassesDetailAty, teacher_text)
                rv_teachers.layoutManager = LinearLayoutManager(this@ClassesDetailAty)
            }
            // Selecting the tab that is already selected fires onTabReselected, which calls
            // showContentPart with the fresh data; on the introduction tab this waits 1500 ms, and
            // the loading indicator is hidden only then.
            tabs_classes_detail.postDelayed({
                tabs_classes_detail.selectTab(tabs_classes_detail.getTabAt(tabSelect))
                hideLoading()
            }, if (tabSelect == 1) 1500L else 0L)
            // 列表数据为空时，调整高度
            val emptyView = ll_data_empty
            // Sizes the empty placeholder to fill the space left below the fixed parts. With a
            // 2340 px screen, 192 dp = 576 px, rl_msg 150, status bar 80 and nav bar 130, the
            // height is 1404 px, minus the pin group's height when it is visible; measuredHeight
            // comes from the last layout pass.
            val layoutParams = emptyView.layoutParams
            if (!ll_pin_group.isVisible()) {
                layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(192f) - rl_msg.measuredHeight - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            } else {
                layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(192f) - rl_msg.measuredHeight - ll_pin_group.measuredHeight - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            }
            emptyView.layoutParams = layoutParams
        }
        // After a free add, the detail is fetched again so is_have turns the button into a watch
        // button.
        quickObserveSuccess(vModel.freeAddData) {
            hideLoading()
            ToastUtil.toast(this, "添加成功~")
            vModel.getClassesDetail(classId)
        }
        // Success flips the local flag instead of refetching, so the icon depends on collectExam
        // acting as a toggle.
        quickObserveSuccess(examModel.collectData) {
            hideLoading()
            hasCollect = !hasCollect
            iv_collect_sign.setImageResource(if (hasCollect) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
        }
        // The response goes into the slot for the shareType active at request time, and the dialog
        // opens only when that slot got data.
        quickObserveSuccess(shareModel.shareData) {
            hideLoading()
            when(shareType) {
                1 -> {
                    shareData1 = it?.data
                    if (shareData1 != null) {
                        sharePage()
                    }
                }
                2 -> {
                    shareData2 = it?.data
                    if (shareData2 != null) {
                        sharePage()
                    }
                }
            }
        }
        // A non-200 code with a message only shows a toast; with a non-200 code and an empty
        // message, control falls through to the room branches.
        quickObserveSuccess(vModel.livingData) {
            hideLoading()
            it?.data?.let { data ->
                when {
                    data.code != 200 && !data.msg.isNullOrEmpty() -> {
                        ToastUtil.toast(this, data.msg)
                    }
                    // No room code means playback: the player SDK is built with the returned
                    // domain prefix, and PBRoomUI opens the recording in landscape with the user
                    // id as a string.
                    data.room_code.isNullOrEmpty() -> {
                        BJYPlayerSDK.Builder(this@ClassesDetailAty)
                            .setCustomDomain(data.prefix)
                            .setEncrypt(true)
                            .build()
                        val config = VideoPlayerConfig().apply {
                            isLandscape = true
                            userName = data.user_name
                            userId = "${data.user_id}"
                        }
                        PBRoomUI.enterPBRoom(this, data.room_id, data.token, "-1", config) {
                            ToastUtil.toast(this, it ?: "")
                        }
                    }
                    else -> {
                        // With a room code, the live SDK prefix is set first, and the user then
                        // joins the live room by join code as a student.
                        LiveSDK.customEnvironmentPrefix = data.prefix
                        LiveSDKWithUI.enterRoom(this, LPJoinCodeEnterRoomModel(data.room_code, data.user_name, data.user_avatar, LPConstants.LPUserType.Student))
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_classes_detail

    override fun initView() {
        // Each tick rebinds the pin rows and refreshes any open popup, then queues the next tick;
        // the loop ends only when onDestroy removes message 26 and clears the field.
        timeHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                orderPinAdapter?.notifyDataSetChanged()
                if (showAllPinWindow?.isShowing == true) {
                    showAllPinWindow?.refreshTime()
                }
                if (joinWindow?.isShowing == true) {
                    joinWindow?.refreshTime()
                }
                timeHandler?.sendEmptyMessageDelayed(26, 1000)
            }
        }
        tv_online_service.setOnClick {
            // 在线客服
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }
        iv_title_back.setOnClick {
            onBackPressed()
        }
        // Collecting needs a login; otherwise the user is sent to LoginActivity and no request is
        // made.
        iv_collect_sign.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }
            examModel.collectExam(classId, 0, 5)
            showLoading()
        }
        // Share-to-earn fetches its link only while slot 2 is empty; the shareData observer then
        // opens the dialog.
        iv_doller_sign.setOnClick {
            // 分享赚钱
            shareType = 2
            if (shareData2 == null) {
                shareModel.getShareLink(classId, 2, shareType)
                showLoading()
            } else {
                sharePage()
            }
        }
        // Same flow as the share-to-earn button, but for slot 1.
        iv_book_share.setOnClick {
            // 分享好友
            shareType = 1
            if (shareData1 == null) {
                shareModel.getShareLink(classId, 2, shareType)
                showLoading()
            } else {
                sharePage()
            }
        }
        tv_expand_pack.setOnClick {
            // The toggle reads its own label to decide direction, so the label text and maxLines
            // must change together.
            if ("展开" == tv_expand_pack.text.toString()) {
                // 展开
                tv_class_description.maxLines = Int.MAX_VALUE
                tv_expand_pack.text = "收起"
            } else {
                // 收起
                tv_class_description.maxLines = 2
                tv_expand_pack.text = "展开"
            }
        }

        // The adapter keeps keyWordList itself, so the observer's clear and addAll are enough
        // before each notify.
        rv_class_keywords.adapter = KeywordAdapter(keyWordList)
        rv_class_keywords.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Strikes through the original price; the assignment replaces any other paint flags on the
        // view.
        tv_ori_price.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        orderPinAdapter = OrderPinAdapter(this, orderPinList, {
            // 参加拼单
            showPinWindow(it)
        })
        rv_has_pin_orders.adapter = orderPinAdapter
        rv_has_pin_orders.layoutManager = LinearLayoutManager(this)


        // Tabs are added before the listener is attached, and TabLayout selects the first added
        // tab, so position 0 starts selected.
        strList.forEach {
            tabs_classes_detail.addTab(tabs_classes_detail.newTab().setText(it))
        }
        tabs_classes_detail.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showContentPart(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                showContentPart(tab?.position ?: 0)
            }
        })
        desImgAdapter = ImgAdapter(desImgs, true)
        rv_des_imgs.adapter = desImgAdapter
        rv_des_imgs.layoutManager = LinearLayoutManager(this)

        // Catalog taps need a login; live items fetch room data, which the livingData observer
        // handles, while other items open PlayLessonActivity with the current ownership flag.
        catalogAdapter = CatalogAdapter(this, catalogList) { level, id, isLive ->
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@CatalogAdapter
            }
            // 查看课程
            if (isLive) {
                vModel.getLivingData(id, level)
                showLoading()
            } else {
                val intent = Intent(this, PlayLessonActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("isHad" to isHad, "level" to level, "id" to id, "classId" to classId))
                startActivity(intent)
            }
        }
        rv_catalog.adapter = catalogAdapter
        rv_catalog.layoutManager = LinearLayoutManager(this)

        // pos indexes resList; an empty url means the file isn't purchased, and only one download
        // runs at a time.
        resAdapter = LessonResourceAdapter(this, resList, { pos ->
            val url = resList[pos].url
            if (url.isNullOrEmpty()) {
                ToastUtil.toast(this, "请先购买该资料~")// url为空
                return@LessonResourceAdapter
            }
            if (isLoading) {
                ToastUtil.toast(this, "当前已有下载任务，请稍后再试~")
                return@LessonResourceAdapter
            }
            // The three callbacks report start, progress and failure; progress and failure redraw
            // only the tapped row.
            checkAndLoadFile(this, resList[pos].url, createFileName(resList[pos].name, resList[pos].url),
                {
                    // 开始下载
                    isLoading = true
                }, {
                    // 下载中
                    resAdapter?.notifyItemChanged(pos)
                }, {
                    // 下载失败
                    isLoading = false
                    resAdapter?.notifyItemChanged(pos)
                })
        })
        rv_resource.adapter = resAdapter
        rv_resource.layoutManager = LinearLayoutManager(this)
        // The dialog is shown after a 500 ms delay on the tapped view.
        tv_show_notice.setOnClick {
            if (noticeDialog == null) {
                noticeDialog = NoticeDialog(this).setToptitle("退款须知").setContent(noticeContent)
            }
            tv_show_notice.postDelayed({
                noticeDialog?.show()
            }, 500)
        }
        // The button's label picks the action: 添加课程 (add course) runs the free add, any other
        // label plays, and only the play path checks login.
        tv_free_add.setOnClick {
            if(tv_free_add.text.toString() != "添加课程") {
                if (!UserCache.isLogin()) {
                    ToastUtil.toast(this, "请先登录")
                    startActivity(Intent(this, LoginActivity::class.java))
                    return@setOnClick
                }
                // With no resume point, the loop finds the first chapter in catalog order: a
                // chapter without sub-sections gives level 1 and its id, otherwise level 2 and its
                // first sub-section's id. The labeled break leaves both loops at that first
                // chapter, and with no chapters at all, level and id stay 0.
                if (lastPostId <= 0) {
                    var level = 0
                    var id = 0
                    out@ for (parent in catalogList) {
                        for (child in parent.courseChapter) {
                            val sub = child.courseSub
                            if (sub.isNullOrEmpty()) {// 无小节
                                level = 1
                                id = child.id
                            } else {
                                level = 2
                                id = child.courseSub[0].id
                            }
                            break@out
                        }
                    }
                    val intent = Intent(this, PlayLessonActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("isHad" to true, "level" to level, "id" to id, "classId" to classId))
                    startActivity(intent)
                } else {
                    // Resumes at the position recorded by the last detail load.
                    val intent = Intent(this, PlayLessonActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("isHad" to true, "level" to lastLevel, "id" to lastPostId, "classId" to classId))
                    startActivity(intent)
                }
            } else {
                vModel.freeAddClasses(classId)
                showLoading()
            }
        }
        // Single purchase opens order creation with goodsType 2 and the course id, without a
        // buyType.
        ll_single_buy.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }
            // 购买
            val intent = Intent(this, CreateOrderAty::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("goodsType" to 2, "goodsId" to classId))
            startActivity(intent)
        }
        // The VIP entry needs both a login and UserCache.isVip; non-members get a prompt that
        // leads to VipCenterActivity.
        ll_vip_buy.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }
            // 开通会员
            if (!UserCache.isVip()) {
                TipDialog(this)
                    .setContent("您还不是会员，是否立即开通？")
                    .setOnConfirmListener {
                        startActivity(Intent(this, VipCenterActivity::class.java))
                    }
                    .show()
                return@setOnClick
            }
            val intent = Intent(this, CreateOrderAty::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("goodsType" to 2, "goodsId" to classId))
            startActivity(intent)
        }
        // Starting a group buy passes buyType 2 to order creation.
        ll_pin_buy.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }
            // 发起拼单
            val intent = Intent(this, CreateOrderAty::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("goodsType" to 2, "goodsId" to classId, "buyType" to 2))
            startActivity(intent)
        }
    }

    /**
     * The invite link is built from pinId as loaded at that moment; copying puts it on the
     * clipboard, and sharing sends it with the course name and icon.
     */
    private fun shareFriend() {
        val url = "https://m.shop.example/shop/pinginfo/id/$pinId.html"
        val dialog = ShareFriendDialog(this, object: ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("label", url)
                clipboardManager.setPrimaryClip(clipData)
                ToastUtil.toast(this@ClassesDetailAty, "链接已复制~")
            }

            override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {

                ShareUtils(this@ClassesDetailAty).setShareContent(
                    url = url,
                    title = "您的好友向你发来拼单邀请，助力拼团，上岸无忧",
                    description = "这里有份《$className》邀你加入拼团，同行共上岸",
                    bitmapUrl = classIcon
                ).shareTo(type)
            }
        })
        dialog.show()
    }

    /**
     * The dialog reads shareType when a button is tapped, not when the dialog is built, so it uses
     * the slot of the last share button pressed.
     */
    private fun sharePage() {
        val dialog = ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("label", when(shareType) {
                    1 -> shareData1?.url_link
                    else -> shareData2?.url_link
                })
                clipboardManager.setPrimaryClip(clipData)
                ToastUtil.toast(this@ClassesDetailAty, "链接已复制~")
            }

            override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                when {
                    // Share-to-earn sent to WEIXIN goes as a mini-program card: it falls back to a
                    // default thumbnail when classIcon is empty, and its path carries re_param's
                    // id and extend as query parameters.
                    shareType == 2 && type == SHARE_MEDIA.WEIXIN -> {// 赚钱分享微信
                        val data = shareData2
                        data?.run {
                            val minProg = UMMin(re_link)
                            if (classIcon.isEmpty()) {
                                minProg.setThumb(UMImage(this@ClassesDetailAty, R.mipmap.img_default))
                            } else {
                                minProg.setThumb(UMImage(this@ClassesDetailAty, classIcon))
                            }
                            minProg.title = className
                            minProg.userName = "YOUR_MINI_PROGRAM_ID"//小程序原始ID
                            minProg.path = "$re_link?id=${re_param.id}&extend=${re_param.extend}"
                            ShareAction(this@ClassesDetailAty)
                                .setPlatform(type)
                                .withMedia(minProg)
                                .setCallback(object : UMShareListener {
                                    override fun onStart(platform: SHARE_MEDIA?) {
                                    }

                                    override fun onResult(platform: SHARE_MEDIA?) {
                                    }

                                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                                    }

                                    override fun onCancel(platform: SHARE_MEDIA?) {
                                    }
                                })
                                .share()
                        }
                    }
                    else -> {
                        // All other cases share a plain link from the current slot, titled with
                        // the course name and described by classForward.
                        ShareUtils(this@ClassesDetailAty).setShareContent(
                            url = when(shareType) {
                                1 -> shareData1!!.url_link
                                else -> shareData2!!.url_link
                            },
                            title = className,
                            bitmapUrl = classIcon,
                            description = classForward
                        ).shareTo(type)
                    }
                }
                // The dialog closes after either share branch; copyLink leaves it open.
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Hides every section and the empty view, then shows the one for part; tabs 0, 2 and 3 fall
     * back to the empty view when their adapter has no rows. Tab 1 shows the web view container
     * when there are no images, so it never shows the empty view.
     */
    private fun showContentPart(part: Int) {
        tabSelect = part
        rl_des.hide()
        rv_des_imgs.hide()
        rv_catalog.hide()
        rv_resource.hide()
        rv_teachers.hide()
        ll_data_empty.hide()
        when(part) {
            0 -> {
                if ((rv_catalog.adapter?.itemCount?:0) > 0) {
                    rv_catalog.show()
                } else {
                    ll_data_empty.show()
                }
            }
            1 -> {
                if (desImgs.isEmpty()) {
                    rl_des.show()
                } else {
                    rv_des_imgs.show()
                }
            }
            2 -> {
                if ((rv_resource.adapter?.itemCount?:0) > 0) {
                    rv_resource.show()
                } else {
                    ll_data_empty.show()
                }
            }
            3 -> {
                if ((rv_teachers.adapter?.itemCount?:0) > 0) {
                    rv_teachers.show()
                } else {
                    ll_data_empty.show()
                }
            }
        }
    }

    /**
     * 展示可参与的拼单信息
     * pinData：拼单信息
     */
    private fun showPinWindow(pinData: OrderPin) {
        // 参与拼单弹窗
        joinWindow = JoinPinWindow(this, pinData, {
            // 邀请好友
            shareFriend()
        }, {
            // 我要参团
            if (!UserCache.isLogin()) {
                // Each of the two purchase callbacks checks login separately, because the popup
                // stays open across a trip to the login screen.
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@JoinPinWindow
            }
            // Joining one's own order is refused by comparing the order owner's id with the cached
            // user id.
            if (pinData.user_text?.id == UserCache.getUserId()) {
                ToastUtil.toast(this, "不能加入自己的拼单哦~")
                return@JoinPinWindow
            }
            // 参团购买
            val intent = Intent(this, CreateOrderAty::class.java)
            // Joining an existing order passes buyType 3 along with that order's pin_id.
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("goodsType" to 2, "goodsId" to classId, "buyType" to 3, "pin_id" to pinData.id))
            startActivity(intent)
        }, {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@JoinPinWindow
            }
            // 单独购买
            val intent = Intent(this, CreateOrderAty::class.java)
            // Buying alone from this popup uses the same arguments as the start-group-buy button.
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("goodsType" to 2, "goodsId" to classId, "buyType" to 2))
            startActivity(intent)
        })
        // Centered over the window, using tv_price only as the anchor view.
        joinWindow?.showAtLocation(tv_price, Gravity.CENTER, 0, 0)
    }

    override fun initData() {
        // The id arrives as a string extra; a missing extra gives 0.
        classId = (intent.getStringExtra("classId") ?: "0").toInt()

        vModel.getClassesDetail(classId)
        // The loading indicator stays up until the delayed tab selection in the detail observer
        // hides it.
        showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the queued tick and nulling the field together stop the loop, since
        // handleMessage reposts through the nullable field.
        timeHandler?.removeMessages(26)
        timeHandler = null
    }
}
