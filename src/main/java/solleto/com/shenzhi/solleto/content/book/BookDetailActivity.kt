/*
 * Shows one book fetched by the numeric bookId extra, and drives collecting, sharing, single
 * purchase, member purchase and group (pin) purchase from it. initData asks BookViewModel for the
 * detail. initView wires the static views and click handlers. dataObserver then fills the banner,
 * description, price, group-order and recommendation sections whenever a detail, collect or
 * share-link result arrives. Fields such as bookName, bookIcon, bookForward, pinId and the two
 * cached share payloads are written by those observers and read later by the share dialogs and
 * order intents. A Handler chain of message 77 refreshes the group-order list and its popups once
 * a second until onDestroy removes it.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.show
import com.telnovel.ktwing.helper.IntentHelper
import kotlinx.android.synthetic.main.activity_book_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.ImgAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.BannerAdapter
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.content.order.CreateOrderAty
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.content.person.VipCenterActivity
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AllPinGroupWindow
import solleto.com.shenzhi.solleto.popupwindow.JoinPinWindow
import solleto.com.shenzhi.solleto.response.OrderPin
import solleto.com.shenzhi.solleto.response.RecommendBook
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.getImgFromHtml
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.BookViewModel
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.InformationViewModel
import solleto.com.shenzhi.solleto.widget.MyWebView

/**
 * 图书详情
 */

class BookDetailActivity : BaseActivity() {

    /**
     * Its getBookDetail result comes back through bookDetailData in dataObserver, which rebuilds
     * every section of the screen.
     */
    @BindViewModel
    lateinit var vModel: BookViewModel
    /**
     * getShareLink results return through shareData and are cached in shareData1 or shareData2
     * according to shareType.
     */
    @BindViewModel
    lateinit var shareModel: InformationViewModel
    /**
     * In this activity it is used only for collectExam, whose collectData success toggles
     * hasCollect.
     */
    @BindViewModel
    lateinit var examModel: ExamingViewModel

    /**
     * A missing extra leaves 0, and that value is still sent to getBookDetail.
     */
    private var bookId = 0
    /**
     * Set from the server's collect flag on each detail load, then flipped locally on every
     * successful collect call without asking the server again.
     */
    private var hasCollect = false
    /**
     * Copied from order.pin_id on detail loads with group buying enabled; shareFriend builds the
     * invite link from it.
     */
    private var pinId = 0
    /**
     * Holds the layout's original button text, captured in initView, so the label can be restored
     * after a load has switched it to the invite text.
     */
    private var pinBuyLabel: CharSequence = ""
    private var bannerAdapter: BannerAdapter<String>? = null
    private var desImgAdapter: ImgAdapter? = null
    private var orderPinAdapter: OrderPinAdapter? = null
    private var recommendAdapter: BookAdapter<RecommendBook>? = null
    private var showAllPinWindow: AllPinGroupWindow? = null
    private var joinWindow: JoinPinWindow? = null
    /**
     * Self-rescheduling once a second; it is first started by a detail load that has group orders.
     */
    private var timeHandler: Handler? = null
    private var bookName = ""
    private var bookIcon = ""
    /**
     * Used as the share description when sharePage goes through ShareUtils.
     */
    private var bookForward = ""
    private val imgList = arrayListOf<String>()
    private val desImgs = arrayListOf<String>()
    private val orderPinList = arrayListOf<OrderPin>()
    private val recommendList = arrayListOf<RecommendBook>()
    /**
     * 1 means the iv_book_share button, 2 means iv_share_mini; it picks which cached payload
     * sharePage and the shareData observer use.
     */
    private var shareType = 1
    /**
     * Each payload is fetched at most once while non-null; later taps reuse it instead of calling
     * getShareLink again.
     */
    private var shareData1: ShareDetailRsp.Data? = null
    private var shareData2: ShareDetailRsp.Data? = null

    override fun getLayoutId(): Int = R.layout.activity_book_detail

    override fun initData() {
        bookId = intent.getStringExtra("bookId")?.toInt() ?: 0
        vModel.getBookDetail(bookId)

        showLoading()
    }

    override fun initView() {
        // Every message refreshes the adapter and any open popup, then posts the next message 77
        // one second later, so the chain keeps ticking until removeMessages in onDestroy or a
        // reload restarts it.
        timeHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                orderPinAdapter?.notifyDataSetChanged()
                if (showAllPinWindow?.isShowing == true) {
                    showAllPinWindow?.refresh()
                }
                if (joinWindow?.isShowing == true) {
                    joinWindow?.refresh()
                }

                timeHandler?.sendEmptyMessageDelayed(77, 1000)
            }
        }
        iv_title_back.setOnClick { onBackPressed() }
        iv_collect_book.setOnClick {
            examModel.collectExam(bookId, 0, 4)
            showLoading()
        }
        // Sets shareType before the request so the shareData observer stores the reply in
        // shareData2 and opens the dialog.
        iv_share_mini.setOnClick {
            shareType = 2
            if (shareData2 == null) {
                shareModel.getShareLink(bookId, 1, shareType)
                showLoading()
            } else {
                sharePage()
            }
        }
        iv_book_share.setOnClick {
            shareType = 1
            if (shareData1 == null) {
                shareModel.getShareLink(bookId, 1, shareType)
                showLoading()
            } else {
                sharePage()
            }
        }
        tv_online_service.setOnClick { startActivity(Intent(this, OnlineServiceAty::class.java)) }
        //图书
        tv_expand_pack.setOnClick {
            // The current label text is the only record of the expanded state; expanding lifts the
            // line limit, collapsing returns to one line.
            if ("展开" == tv_expand_pack.text.toString()) {
                tv_book_description.maxLines = Int.MAX_VALUE
                tv_expand_pack.text = "收起"
            } else {
                tv_book_description.maxLines = 1
                tv_expand_pack.text = "展开"
            }
        }

        bannerAdapter = BannerAdapter(imgList)
        @Suppress("UNCHECKED_CAST")
        (banner_books as Banner<String, BannerAdapter<String>>).run {
            setLoopTime(3000L)
            addBannerLifecycleObserver(this@BookDetailActivity)
            setAdapter(bannerAdapter)
            addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // position is zero-based, so position 0 of 3 images shows "1" and "/3".
                override fun onPageSelected(position: Int) {
                    tv_img_cur.text = (position + 1).toString()
                    tv_img_count.text = "/${imgList.size}"
                }

            })
        }

        tv_ori_price.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // Read before any detail load can change the button text.
        pinBuyLabel = tv_pin_buy_or_invited.text
        //拼团
        orderPinAdapter = OrderPinAdapter(this, orderPinList) { showPinWindow(it) }
        rv_has_pin_orders.run {
            adapter = orderPinAdapter
            layoutManager = LinearLayoutManager(this@BookDetailActivity)
        }
        tabs_book_detail.run {
            removeAllTabs()
            addTab(newTab().setText("图书介绍"))
            addTab(newTab().setText("图书推荐"))

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                // Tab 0 scrolls to the description images list, any other tab to the
                // recommendation block, using their current top offsets inside the scroll view.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab?.position == 0) {
                        nsv_book_detail.smoothScrollTo(0, rv_des_imgs.top)
                    } else {
                        nsv_book_detail.smoothScrollTo(0, ll_recommend_book.top)
                    }
                }

            })
        }
        desImgAdapter = ImgAdapter(desImgs, true)
        rv_des_imgs.run {
            adapter = desImgAdapter
            layoutManager = LinearLayoutManager(this@BookDetailActivity)
            setHasFixedSize(true)
        }


        recommendAdapter = BookAdapter(recommendList)
        rv_book_recommend.run {
            adapter = recommendAdapter
            layoutManager = LinearLayoutManager(this@BookDetailActivity)
        }
        // Requires login; the order intent carries goodsType 1 and goodsId with no buyType, unlike
        // pin orders (2) and joins (3).
        ll_single_buy.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.showToast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            val orderIntent = Intent(this, CreateOrderAty::class.java)
            IntentHelper.fillIntent(
                orderIntent, arrayOf(
                    "goodsType" to 1,
                    "goodsId" to bookId
                )
            )
            startActivity(orderIntent)
        }
        // Logged-in members go straight to the same order intent as a single purchase; others get
        // a dialog offering VipCenterActivity.
        ll_vip_buy.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.showToast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClick
            }

            //是否是vip
            when {
                UserCache.isVip() -> {
                    val orderIntent = Intent(this, CreateOrderAty::class.java)
                    IntentHelper.fillIntent(
                        orderIntent, arrayOf(
                            "goodsType" to 1,
                            "goodsId" to bookId
                        )
                    )
                    startActivity(orderIntent)
                }
                else -> TipDialog(this).setContent("您还不是会员，是否立即开通？")
                    .setOnConfirmListener { startActivity(Intent(this, VipCenterActivity::class.java)) }.show()
            }
        }

        ll_pin_buy.setOnClick { startPinOrder() }
    }

    override fun dataObserver() {
        // A login change drops the all-groups popup reference and reloads the detail, so per-user
        // values such as collect, is_vip, is_self and order status are re-read.
        LiveEventBus.get<Any>("login_state_changed").observe(this, {
            showAllPinWindow = null
            vModel.getBookDetail(bookId)

            showLoading()
        })
        // An order-list event from elsewhere in the app closes this screen.
        LiveEventBus.get<String>("go_order_list").observe(this, { finish() })

        quickObserveSuccess(examModel.collectData) {
            hideLoading()

            // The new icon assumes the collect call toggled the server state.
            hasCollect = !hasCollect
            iv_collect_book.setImageResource(
                if (hasCollect) R.mipmap.ic_has_collected
                else R.mipmap.ic_no_collect
            )
        }
        quickObserveSuccess(vModel.bookDetailData) { rsp ->
            hideLoading()
            // A null response only hides the loading view and changes nothing else.
            rsp?.run {
                hasCollect = collect == 1
                iv_collect_book.setImageResource(
                    if (hasCollect) R.mipmap.ic_has_collected
                    else R.mipmap.ic_no_collect
                )

                imgList.clear()
                // Without a gallery the banner shows the cover icon alone and the page counter is
                // hidden.
                if (images == null || images.isEmpty()) {
                    imgList.add(icon)
                    ll_book_banner_indict.hide()
                } else {
                    imgList.addAll(images)
                    ll_book_banner_indict.show()
                    // Until the first onPageSelected, the counter shows the first page. For
                    // example, 3 images read "1/3".
                    tv_img_cur.text = "1"
                    tv_img_count.text = "/${imgList.size}"
                }
                bannerAdapter?.notifyDataSetChanged()

                tv_price.text = "￥$price"
                tv_ori_price.text = "￥$re_price"
                tv_sold_count.text = "已售$sales"

                tv_book_name.text = name
                tv_book_description.run {
                    text = synopsis
                    // Posted so lineCount is measured after layout; a synopsis that wraps is cut
                    // to one line and gets the expand toggle.
                    post {
                        if (lineCount > 1) {
                            maxLines = 1
                            tv_expand_pack.show()
                        } else {
                            tv_expand_pack.hide()
                        }
                    }
                }

                bookName = name
                bookIcon = icon
                bookForward = forward
                // Images found in the HTML are listed one per row; otherwise the HTML is rendered
                // in a fresh web view.
                val imgs = getImgFromHtml(content)
                if (imgs.isEmpty()) {
                    rv_des_imgs.hide()
                    rl_des.show()

                    // Clearing first keeps repeated loads from stacking web views.
                    rl_des.removeAllViews()
                    val wvDes = MyWebView(this@BookDetailActivity)
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to
                    // the content.
                    rl_des.addView(wvDes, RelativeLayout.LayoutParams(-1, -2))
                    wvDes.loadHtmlData(content)
                } else {
                    rl_des.hide()
                    rv_des_imgs.show()

                    desImgs.clear()
                    desImgs.addAll(imgs)
                    desImgAdapter?.notifyDataSetChanged()
                }

                tv_single_price.text = "￥$price"
                tv_vip_price.text = "￥$vip_price"
                // The member-price button is always shown; the single-price button is hidden when
                // is_vip is 1.
                ll_vip_buy.show()
                if (is_vip == 1) {
                    ll_single_buy.hide()
                } else {
                    ll_single_buy.show()
                }

                // Only is_ping equal to 2 turns on the group-purchase button, group summary and
                // group-order list; any other value hides all three.
                if (is_ping == 2) {
                    pinId = order.pin_id
                    ll_pin_buy.show()
                    tv_pin_price.text = "￥$pin_price"

                    ll_pin_group.show()
                    tv_group_price.text = pin_price
                    tv_group_persons.text = "${pin_num}人成团"
                    tv_single_buy.text = "单独购买￥$price"

                    if (orderPing == null || orderPing.isEmpty()) {
                        ll_pin_orders.hide()
                    } else {
                        ll_pin_orders.show()

                        orderPinList.clear()
                        // At most five orders appear inline; with 7 orders the first 5 are listed
                        // and the more link is shown, while the popup gets the whole response.
                        if (orderPing.size <= 5) {
                            orderPinList.addAll(orderPing)
                            tv_show_more_group.invisible()
                        } else {
                            orderPinList.addAll(orderPing.subList(0, 5))
                            tv_show_more_group.show()
                        }
                        // Rebound on every load so the popup is built from the latest response.
                        tv_show_more_group.setOnClick {
                            showAllPinWindow =
                                AllPinGroupWindow(this@BookDetailActivity, this@run) { pin -> showPinWindow(pin) }
                            showAllPinWindow?.showAtLocation(nsv_book_detail, Gravity.CENTER, 0, 0)
                        }
                        orderPinAdapter?.notifyDataSetChanged()
                        // A reload replaces the running 77 chain rather than adding another.
                        timeHandler?.removeMessages(77)
                        timeHandler?.sendEmptyMessageDelayed(77, 1000)
                    }

                    // With order status 9 the group button turns into an invite button and hides
                    // its price; otherwise it shows the price, restores the captured label and
                    // starts a new group order.
                    if (order.status == 9) {
                        tv_pin_price.hide()
                        tv_pin_buy_or_invited.text = "邀请好友"

                        // The click handler set in initView is replaced on each load so the button
                        // matches the latest status.
                        ll_pin_buy.setOnClick { shareFriend() }
                    } else {
                        tv_pin_price.show()
                        tv_pin_buy_or_invited.text = pinBuyLabel

                        ll_pin_buy.setOnClick { startPinOrder() }
                    }
                } else {
                    ll_pin_buy.hide()
                    ll_pin_group.hide()
                    ll_pin_orders.hide()
                }

                // A null or empty list hides the whole recommendation block.
                if (recommend.isNullOrEmpty()) {
                    ll_recommend_book.hide()
                } else {
                    ll_recommend_book.show()

                    recommendList.clear()
                    // The elvis is only for the compiler; the branch above already ruled out null.
                    recommendList.addAll(recommend ?: listOf())
                    recommendAdapter?.notifyDataSetChanged()
                }
            }
        }

        quickObserveSuccess(shareModel.shareData) { rsp ->
            hideLoading()

            // The reply goes to the slot chosen by shareType; a null data leaves the slot null, so
            // the next tap requests the link again.
            when (shareType) {
                1 -> {
                    shareData1 = rsp?.data
                    shareData1?.run {
                        sharePage()
                    }
                }
                2 -> {
                    shareData2 = rsp?.data
                    shareData2?.run {
                        sharePage()
                    }
                }
            }
        }
    }

    //分享
    private fun shareFriend() {
        // The invite link is built locally from pinId and not fetched through getShareLink.
        val url = "https://m.bookshop.example/shop/pinginfo/id/$pinId.html"
        ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                // Copies the link, confirms with a toast and closes the dialog.
                val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("label", url)
                cmb.setPrimaryClip(mClipData)
                ToastUtil.showToast(this@BookDetailActivity, "链接已复制~")
                dialog.dismiss()
            }

            override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                // Shares the invite link with the cover image, a fixed invitation title and a
                // description that includes the book name.
                ShareUtils(this@BookDetailActivity).setShareContent(
                    url,
                    bitmapUrl = bookIcon, title = "您的好友向你发来拼单邀请，助力拼团，上岸无忧",
                    description = "这里有份《$bookName》邀你加入拼团，同行共上岸"
                ).shareTo(type)
                dialog.dismiss()
            }

        }).show()
    }

    /**
     * Reads shareType when the user acts in the dialog, so it follows the most recent button
     * pressed.
     */
    private fun sharePage() {
        ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text is the url_link of the payload for the current shareType; unlike
                // shareFriend, the dialog stays open after copying.
                val mClipData = ClipData.newPlainText(
                    "label",
                    if (shareType == 1) shareData1?.url_link else shareData2?.url_link
                )
                cmb.setPrimaryClip(mClipData)
                ToastUtil.showToast(this@BookDetailActivity, "链接已复制~")
            }

            override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                // Only a WeChat share from the mini button sends a mini-program card; every other
                // combination shares the plain url_link through ShareUtils.
                if (shareType == 2 && type == SHARE_MEDIA.WEIXIN) {
                    shareData2?.run {
                        ShareAction(this@BookDetailActivity)
                            .setPlatform(type)
                            .withMedia(UMMin(re_link).apply {
                                // An empty bookIcon falls back to the bundled default image as the
                                // thumbnail.
                                if (bookIcon.isEmpty()) {
                                    setThumb(UMImage(this@BookDetailActivity, R.mipmap.img_default))
                                } else {
                                    setThumb(
                                        UMImage(this@BookDetailActivity, this@BookDetailActivity.bookIcon)
                                    )
                                }
                                title = bookName
                                setUserName("YOUR_MINI_PROGRAM_ID")
                                setPath("$re_link?id=${re_param.id}&extend=${re_param.extend}")
                            })
                            .setCallback(object : UMShareListener {
                                override fun onStart(platform: SHARE_MEDIA?) {}

                                override fun onResult(platform: SHARE_MEDIA?) {}

                                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {}

                                override fun onCancel(platform: SHARE_MEDIA?) {}
                            })
                            .share()
                    }
                } else {
                    ShareUtils(this@BookDetailActivity).setShareContent(
                        url = if (shareType == 1) shareData1!!.url_link else shareData2!!.url_link,
                        title = bookName,
                        description = bookForward
                    ).shareTo(type)
                }
                // Closes the dialog after the share starts, on both the card and the link branch.
                dialog.dismiss()
            }

        }).show()
    }

    /**
     * Starts a new group order with buyType 2 once the user is logged in; otherwise it goes to
     * login.
     */
    private fun startPinOrder() {
        if (!UserCache.isLogin()) {
            ToastUtil.showToast(this, "请先登录")
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }

        val orderIntent = Intent(this, CreateOrderAty::class.java)
        IntentHelper.fillIntent(
            orderIntent, arrayOf(
                "goodsType" to 1,
                "goodsId" to bookId,
                "buyType" to 2
            )
        )
        startActivity(orderIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the once-a-second refresh chain so no further messages reach the adapter or popups.
        timeHandler?.removeMessages(77)
        timeHandler = null
    }

    /**
     * 加入拼团
     */
    private fun showPinWindow(pin: OrderPin) {
        // The lambdas passed here are, in order, the invite share, a join that needs login and
        // refuses the user's own order (is_self 1) before opening an order with buyType 3 and the
        // order's pin_id, and a fresh group order.
        joinWindow = JoinPinWindow(this, pin, { shareFriend() }, {
            if (!UserCache.isLogin()) {
                ToastUtil.showToast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
                return@JoinPinWindow
            } else if (pin.is_self == 1) {
                ToastUtil.showToast(this, "不能加入自己的拼单哦~")
                return@JoinPinWindow
            }

            val orderIntent = Intent(this, CreateOrderAty::class.java)
            IntentHelper.fillIntent(
                orderIntent, arrayOf(
                    "goodsType" to 1,
                    "goodsId" to bookId,
                    "buyType" to 3,
                    "pin_id" to pin.id
                )
            )
            startActivity(orderIntent)
        }, { startPinOrder() })
        // Centred over the window using the collect icon as the anchor view.
        joinWindow?.showAtLocation(iv_collect_book, Gravity.CENTER, 0, 0)
    }

}
