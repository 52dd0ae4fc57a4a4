/*
 * Shows one article's detail screen: it loads the article by its id, then fills the title, date,
 * HTML body, related-article list, recommended-lesson list and disclaimer from the response. Share
 * data and the teacher QR record are fetched only on the first tap of their buttons. The observers
 * in dataObserver cache each result and then act on it at once, by opening the share dialog or
 * launching the WeChat mini program. Later taps reuse the cached value without a new request. The
 * two RecyclerView adapters are built once in initView over lists that this activity owns and
 * refills in place.
 */
package solleto.com.shenzhi.solleto.content.found

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.visible

import java.text.SimpleDateFormat

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.adapter.AboutAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.RecommendLessonAdapter
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.response.TeacherQrRsp
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.isToday
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel
import solleto.com.shenzhi.solleto.widget.BaseTitle

/**
 * Article detail screen whose three view-model observers drive all content, sharing and group-join
 * actions.
 */
class DynamicDetailActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: HomeViewModel

    @BindViewModel
    lateinit var userModel: UserViewModel

    /**
     * The adapter is created in initView over aboutList, so the list must be refilled in place
     * rather than replaced.
     */
    private var aboutAdapter: AboutAdapter<ArticleDetailRsp.About>? = null
    private val aboutList = arrayListOf<ArticleDetailRsp.About>()

    private var recommendLessonAdapter: RecommendLessonAdapter? = null
    private val recommendLessonList = arrayListOf<ArticleDetailRsp.RecommendLesson>()
    /**
     * Read from the "id" extra in initData and reused as the key for the share and teacher-QR
     * requests.
     */
    private var articleId = "0"
    /**
     * Last article response, kept so the share dialog and the content tap can read its icon,
     * title, forward text and url.
     */
    private var detailRsp: ArticleDetailRsp? = null

    /**
     * Null until the share request succeeds, and once set it skips further share requests.
     */
    private var shareData1: ShareDetailRsp.Data? = null
    /**
     * Null until the teacher-QR request succeeds, and once set it skips further QR requests.
     */
    private var teacherQr: TeacherQrRsp.TeacherQr? = null
    /**
     * Chooses the title prefix in the when blocks; initView overwrites it with the "title" extra,
     * or "" when absent, which selects the else branch.
     */
    private var categoryType = "3"

    /**
     * Builds a release-type mini-program launch request whose path carries the teacher's wecom_qr
     * value; nothing is sent if the WeChat API is null.
     */
    private fun goMiniGram() {
        val api: IWXAPI? = BaseApplication.instance.getWxApi()
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_USERNAME"
        req.path = "packOther/pages/beikao/index?qr=" + teacherQr?.wecom_qr
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api?.sendReq(req)
    }


    /**
     * Opens the share dialog; both callbacks dismiss it after acting.
     */
    private fun sharePage() {
        ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
            override fun copyLink(dialog: ShareFriendDialog) {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the cached share link as plain text; the toast confirms the copy.
                val clip = ClipData.newPlainText("label", shareData1?.url_link)
                clipboard.setPrimaryClip(clip)
                ToastUtil.show(this@DynamicDetailActivity, "链接已复制~")
                dialog.dismiss()
            }

            // Shares the share link together with the article's icon, title and forward text
            // through the selected platform.
            override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                ShareUtils(this@DynamicDetailActivity).setShareContent(
                    url = shareData1!!.url_link,
                    bitmapUrl = detailRsp?.info?.icon,
                    title = detailRsp?.info?.title,
                    description = detailRsp?.info?.forward
                ).shareTo(type)
                dialog.dismiss()
            }
        }).show()
    }


    /**
     * Each observer hides the loading indicator started by the matching request.
     */
    override fun dataObserver() {
        vModel.articleDetailData.quickObserveSuccess {
            hideLoading()
            detailRsp = it

            // Without a category text the title ends in a fixed suffix; with one, the category
            // text is appended after the prefix chosen by categoryType.
            it?.let { rsp ->
                if (rsp.info?.cate_text.isNullOrEmpty()) {
                    when(categoryType) {
                        "3" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("考试动态 · 详情")
                        "4" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("考试真题 · 详情")
                        "5" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("备考干货 · 详情")
                        else -> findViewById<BaseTitle>(R.id.base_title).setTitleText("资讯 · 详情")
                    }
                } else {
                    when(categoryType) {
                        "3" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("考试动态 · ${rsp.info?.cate_text}")
                        "4" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("考试真题 · ${rsp.info?.cate_text}")
                        "5" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("备考干货 · ${rsp.info?.cate_text}")
                        else -> findViewById<BaseTitle>(R.id.base_title).setTitleText("资讯 · ${rsp.info?.cate_text}")
                    }
                }
                findViewById<TextView>(R.id.tv_main_name).text = rsp.info?.title
                // The receiver is update_time, so isEmpty() tests it; when it counts as empty the
                // creation time is shown instead.
                with(rsp.info?.update_time) {
                    val time = if (isEmpty()) {
                        // Times are treated as seconds and multiplied by 1000 for
                        // SimpleDateFormat, so 1700000000 becomes 1700000000000 ms; a null time
                        // gives 0.
                        SimpleDateFormat("yyyy-MM-dd").format((rsp.info?.create_time ?: 0L) * 1000)
                    } else {
                        SimpleDateFormat("yyyy-MM-dd").format((rsp.info?.update_time ?: 0L) * 1000)
                    }
                    // A date that isToday reports as today is replaced by a fixed label; any other
                    // date is shown as yyyy-MM-dd.
                    findViewById<TextView>(R.id.tv_time).text =
                        if (time.isToday()) "今日发布" else time
                }
                //具体内容
                findViewById<TextView>(R.id.tv_content).dealHtml(rsp.info?.content ?: "", true)

                // 相关文章
                if (rsp.about.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_about).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_about).visible()
                    // Clearing before adding keeps each response from stacking on the previous one
                    // in the shared list.
                    aboutList.clear()
                    aboutList.addAll(rsp.about ?: listOf())
                    // The safe call skips the notify if the adapter is not built yet, but the list
                    // still holds the new rows.
                    aboutAdapter?.notifyDataSetChanged()
                }

                // The lesson card is hidden entirely when course_data is null or empty.
                if(rsp.info?.course_data.isNullOrEmpty()) {
                    findViewById<CardView>(R.id.cv_recommend_lesson).gone()
                }else {
                    findViewById<CardView>(R.id.cv_recommend_lesson).visible()
                    recommendLessonList.clear()
                    recommendLessonList.addAll(rsp.info?.course_data ?: listOf())
                    recommendLessonAdapter?.notifyDataSetChanged()

                }
                // 免责声明
                findViewById<TextView>(R.id.tv_disclaimers).text = rsp.disclaimers
            }
        }

        // The dialog opens only when the response carries data, so a result without data leaves
        // the screen unchanged.
        vModel.shareDetailData.quickObserveSuccess {
            hideLoading()
            shareData1 = it?.data
            shareData1?.let {
                sharePage()
            }
        }
        // The mini program launches straight after the QR record arrives, which completes the
        // first tap on the join button.
        userModel.teacherQrData.quickObserveSuccess {
            hideLoading()
            teacherQr = it?.data
            teacherQr?.let {
                goMiniGram()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_dynamic_detail
    }

    override fun initData() {
        // A missing extra falls back to "0", which is still sent to the detail request.
        articleId = intent.getStringExtra("id") ?: "0"
        // The loading indicator is cleared by the articleDetailData observer.
        vModel.loadArticleDetail(articleId, 1)
        showLoading()
    }

    override fun initView() {
        categoryType = intent.getStringExtra("title") ?: ""
        when(categoryType) {
            "3" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("考试动态 · 详情")
            "4" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("考试真题 · 详情")
            "5" -> findViewById<BaseTitle>(R.id.base_title).setTitleText("备考干货 · 详情")
            else -> findViewById<BaseTitle>(R.id.base_title).setTitleText("资讯 · 详情")
        }
        // The first tap fetches the share data and the observer then opens the dialog, while later
        // taps open it straight away from the cache.
        findViewById<BaseTitle>(R.id.base_title).settingClick {
            if (shareData1 == null) {
                vModel.getShareDetail(1, 1, articleId)
                showLoading()
            } else {
                sharePage()
            }
        }
        findViewById<TextView>(R.id.tv_content).setOnClick {
            MyLog.logI("tv_content click")
            // The body is clickable only when the article carries a url, which is then opened with
            // ACTION_VIEW by whichever app handles it.
            if (!detailRsp?.info?.url.isNullOrEmpty()) {
                val uri: Uri = Uri.parse(detailRsp?.info?.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

        }

        // Same lazy pattern as sharing: the first tap requests the QR by article id, and the
        // observer launches the mini program.
        findViewById<TextView>(R.id.tv_jiaqun).setOnClick {
            //直接去加群
            if(teacherQr == null) {
                userModel.getTeacherQr(articleId)
                showLoading()
            }else {
                goMiniGram()
            }

        }
        // The adapters share aboutList and recommendLessonList by reference, which is why the
        // observers only clear, add and notify.
        aboutAdapter = AboutAdapter(aboutList)
        findViewById<RecyclerView>(R.id.rv_about).adapter = aboutAdapter
        findViewById<RecyclerView>(R.id.rv_about).layoutManager = LinearLayoutManager(this)

        recommendLessonAdapter = RecommendLessonAdapter(this, recommendLessonList)
        findViewById<RecyclerView>(R.id.rv_recommend_lesson).adapter = recommendLessonAdapter
        findViewById<RecyclerView>(R.id.rv_recommend_lesson).layoutManager =
            LinearLayoutManager(this)
    }

}
