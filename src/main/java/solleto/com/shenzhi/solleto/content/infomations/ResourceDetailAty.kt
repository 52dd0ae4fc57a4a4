/*
 * Shows one downloadable resource. It reads a resource id from the launching intent, asks
 * InformationViewModel for the details, and draws the price, the purchase state and a list of
 * downloadable entries when the result arrives. Buttons for buying, free adding, VIP, login and
 * support either open other screens or start view-model calls. Each result is observed in
 * dataObserver, which hides the loading indicator and refreshes the page. Sharing fetches a link
 * once, caches it in shareData1, and then opens a dialog that can copy it, send a WeChat mini
 * program card, or share through ShareUtils.
 */
package solleto.com.shenzhi.solleto.content.infomations

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_resource_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.content.order.CreateOrderAty
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.content.person.VipCenterActivity
import solleto.com.shenzhi.solleto.content.person.myresource.ResourceDetailAdapter
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ResourceDetailRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.response.TextUrl
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.isZero
import solleto.com.shenzhi.solleto.utils.loadForChoice
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.InformationViewModel

class ResourceDetailAty : BaseActivity() {

    /**
     * Parsed from the "id" extra in initData and reused by every detail, add, share and order
     * request.
     */
    private var resId = 0

    /**
     * Copied from ques.isbuy on each detail result. While it is 0 the row click handler refuses
     * downloads, so every tap before the first result is refused too.
     */
    private var hasbuy = 0

    @BindViewModel
    lateinit var vModel: InformationViewModel

    /**
     * Created in initView over deList; the download callbacks reach it through safe calls.
     */
    private var deAdapter: ResourceDetailAdapter<Any>? = null

    /**
     * Set by a download's start callback and cleared by its finish callback; while true, further
     * row taps are rejected, so only one download runs at a time.
     */
    private var isLoading: Boolean = false

    /**
     * Stays null until a share-link result with data arrives; once set, later title-bar taps open
     * the dialog without a new request.
     */
    private var shareData1: ShareDetailRsp.Data? = null

    /**
     * Filled from each detail result and used as the title of shared content; empty until the
     * first result.
     */
    private var resName: String = ""

    /**
     * Filled from each detail result and used as the share thumbnail.
     */
    private var resImg: String = ""

    override fun getLayoutId(): Int = R.layout.activity_resource_detail

    override fun initData() {
        // A missing extra falls back to "0", so resId becomes 0.
        val id = intent.getStringExtra("id") ?: "0"

        resId = id.toInt()

        // The answer comes through tronDetailData, whose observer also hides the loading shown
        // next.
        vModel.getElectronDetail(resId)

        showLoading()
    }

    override fun initView() {
        // The first tap requests the link and shows loading; the shareData observer opens the
        // dialog once data comes back.
        base_title.settingClick {
            if (shareData1 == null) {
                vModel.getShareLink(resId, 11, 2)
                showLoading()
            } else {
                sharePage()
            }
        }

        tv_online_service.setOnClick {
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }

        tv_info_add.setOnClick {
            // The freeAddData observer reloads the details afterwards, so this button switches to
            // its added state.
            vModel.addMyElectron(resId)

            showLoading()
        }

        rl_free_show.setOnClick {
            // Logged-in users open the VIP center; everyone else gets a toast and the login
            // screen.
            if (UserCache.isLogin()) {
                startActivity(Intent(this, VipCenterActivity::class.java))
            } else {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        cl_go_buy.setOnClick {
            if (UserCache.isLogin()) {
                val intent = Intent(this, CreateOrderAty::class.java)
                // The order screen receives the goods type and this resource id as extras.
                IntentHelper.fillIntentArguments(
                    intent,
                    arrayOf(
                        "goodsType" to 11,
                        "goodsId" to resId
                    )
                )
                startActivity(intent)
            } else {
                ToastUtil.toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        // The lambda receives the tapped row's position in deList.
        deAdapter = ResourceDetailAdapter(this, deList) { pos ->
            if (isLoading) {
                ToastUtil.toast(this, "当前已有下载任务，请稍后再试~")
                return@ResourceDetailAdapter
            }
            val item = deList[pos]

            val url: String?

            var name: String = ""

            // deList holds either the single TextUrl used for ques_type 1 or ResDetailItem rows;
            // any other element gets an empty url and is refused below.
            when (item) {
                is TextUrl -> {
                    url = (item as TextUrl).url
                    name = (item as TextUrl).name
                }
                is ResourceDetailRsp.ResDetailItem -> {
                    url = (item as ResourceDetailRsp.ResDetailItem).url
                    name = item.name
                }
                else -> {
                    url = ""
                }
            }

            // Both cases show the same purchase toast, so an unbought resource or a row without a
            // url never starts a download.
            if (url.isNullOrEmpty() || hasbuy == 0) {
                ToastUtil.toast(this, "请先购买此系统课")
                return@ResourceDetailAdapter
            }

            // The first callback marks the download as running, progress ticks redraw the tapped
            // row, and the end clears the flag.
            checkAndLoadFile(
                this, url, createFileName(name, url),
                { isLoading = true },
                {
                    deAdapter?.notifyItemChanged(pos)
                },
                {
                    isLoading = false
                    deAdapter?.notifyItemChanged(pos)
                }
            )
        }
        rv_msgs.setAdapter(deAdapter)
        rv_msgs.setLayoutManager(LinearLayoutManager(this))
    }

    override fun dataObserver() {
        // A login change reloads the details, because isbuy and the visible buttons depend on the
        // current user.
        LiveEventBus.get<String>("login_state_changed")
            .observe(this, Observer {
                vModel.getElectronDetail(resId)
                showLoading()
            })

        // Whenever this event is posted anywhere in the app, this page closes.
        LiveEventBus.get<String>("go_order_list")
            .observe(this, Observer { this@ResourceDetailAty.finish() })

        vModel.tronDetailData.quickObserveSuccess {
            hideLoading()

            // A null result only hides loading and leaves the page unchanged.
            if (it != null) {
                hasbuy = it.ques.isbuy

                resName = it.ques.name

                iv_resource_type.loadForChoice(it.ques.image)

                resImg = it.ques.image

                tv_resource_name.setText(it.ques.name)

                // There are three states. With isbuy 1, price "0" shows a disabled "added" button
                // and price "9.9" a disabled "bought" one. With isbuy 0, price "0" shows an
                // enabled add button, while price "9.9" shows the price with the buy and VIP
                // entries.
                if (it.ques.isbuy > 0) {
                    tv_resource_price.setText("")
                    tv_price_unit.gone()

                    // Using invisible instead of gone keeps the space these views take in the
                    // layout.
                    cl_go_buy.invisible()
                    rl_free_show.invisible()
                    tv_info_add.visible()

                    tv_info_add.setEnabled(false)
                    if (isZero(it.ques.price.toDouble())) {
                        tv_info_add.setText("已添加")
                    } else {
                        tv_info_add.setText("已购买")
                    }
                } else if (isZero(it.ques.price.toDouble())) {
                    tv_resource_price.setText("免费")
                    tv_price_unit.gone()

                    tv_info_add.visible()
                    tv_info_add.setEnabled(true)
                    tv_info_add.setText("添加资料")

                    cl_go_buy.invisible()
                    rl_free_show.invisible()
                } else {
                    tv_resource_price.setText(it.ques.price)
                    tv_price_unit.visible()
                    tv_price.setText(it.ques.price)

                    tv_info_add.invisible()

                    cl_go_buy.visible()
                    rl_free_show.visible()
                }

                tv_resource_des.setText(it.ques.name)

                // The list is rebuilt on every result. Type 1 holds at most the text_url entry,
                // which is skipped when its name is null or empty; other types take the whole
                // list.
                deList.clear()
                if (it.ques.ques_type == 1) {
                    if (!it.ques.text_url?.name.isNullOrEmpty()) {
                        deList.add(it.ques.text_url!!)
                    }
                } else {
                    deList.addAll(it.list)
                }
                deAdapter?.notifyDataSetChanged()
            }
        }

        vModel.freeAddData.quickObserveSuccess {
            hideLoading()

            // A successful add triggers a full reload, which redraws the button through the isbuy
            // branch above.
            vModel.getElectronDetail(resId)
        }

        vModel.shareData.quickObserveSuccess {
            hideLoading()

            // Null data leaves shareData1 null, so the next title-bar tap asks for the link again.
            shareData1 = it?.data
            if (shareData1 != null) {
                sharePage()
            }
        }
    }

    /**
     * Initialized while the activity is constructed, so it already exists when initView hands it
     * to the adapter.
     */
    private val deList: MutableList<Any> = ArrayList()

    private fun sharePage() {
        ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                // Copies the cached url_link to the clipboard, then confirms with a toast.
                val clipboardManager: ClipboardManager =
                    (getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        "label",
                        shareData1?.url_link
                    )
                )

                ToastUtil.toast(this@ResourceDetailAty, "链接已复制~")
                dialog.dismiss()
            }

            override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                // WeChat gets a mini program card that uses url_link as both web page and page
                // path, with resImg as thumbnail and resName as title. Other platforms go through
                // ShareUtils with the same link, the title and a fixed description.
                if (type == SHARE_MEDIA.WEIXIN) {
                    // 微信分享
                    val miniProgram = UMMin(shareData1!!.url_link)
                    miniProgram.setThumb(UMImage(this@ResourceDetailAty, resImg))
                    miniProgram.setTitle(resName)
                    // 小程序原始id
                    miniProgram.setUserName("gh_xxxxxxxxxxxx")
                    // 小程序页面路径
                    miniProgram.setPath(shareData1!!.url_link)
                    ShareAction(this@ResourceDetailAty).setPlatform(type).withMedia(miniProgram)
                        .setCallback(object : UMShareListener {
                            override fun onStart(platform: SHARE_MEDIA?) {
                            }

                            override fun onResult(platform: SHARE_MEDIA?) {
                            }

                            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                            }

                            override fun onCancel(platform: SHARE_MEDIA?) {
                            }
                        }).share()
                } else {
                    ShareUtils(this@ResourceDetailAty)
                        .setShareContent(
                            shareData1!!.url_link,
                            title = resName, description = "电子资料"
                        )
                        .shareTo(type)
                }
                // The dialog closes right after the share starts, whichever branch ran.
                dialog.dismiss()
            }
        })
            .show()
    }
}
