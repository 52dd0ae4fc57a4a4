/*
 * Shows one category tab of the home screen: a banner carousel, an icon grid, mock exams,
 * score-estimate exams, subjects, a practice list and a fallback article list. loadData reads the
 * last city and category from UserCache and the SubCateRsp argument, then asks HomeViewModel for
 * home data and the piece list. dataObserver fills the fragment's mutable lists from the LiveData
 * results and notifies the adapters that initView built around those same lists. Pull-to-refresh,
 * login changes, special-practice submissions and record resets all repeat the piece-list request,
 * adding the selected genre id when the sub-category has genres. Taps on items open a web page,
 * the login screen, or a screen named by the server.
 */
package solleto.com.shenzhi.solleto.content.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.indicator.CircleIndicator
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.fragment_home_item.*
import kotlinx.coroutines.launch
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.MyWebActivity
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeGuideActivity
import solleto.com.shenzhi.solleto.content.exam.gauge.GaugeListActivity
import solleto.com.shenzhi.solleto.content.exam.mock.GaugeMockResultAty
import solleto.com.shenzhi.solleto.content.exam.mock.MockDetailActivity
import solleto.com.shenzhi.solleto.content.found.adapter.ArticleAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.BannerAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.ExerciseTypeAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.GufenAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.IconTextAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.MockAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.PieceOrChapterAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.SubjectAdapter
import solleto.com.shenzhi.solleto.content.home.subject.SubjectDetailActivity
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.dialog.ExerciseModeDialog
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.response.PieceRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.HomeViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class HomeItemFragment : BaseFragment() {
    /**
     * Visible to other code in the module through internal; bound to pieceList in initView and
     * refreshed by the pieceData observer.
     */
    internal var pieceAdapter: PieceOrChapterAdapter<PieceRsp>? = null

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    @BindViewModel
    lateinit var viewModel: HomeViewModel
    /**
     * Taken from UserCache.lastCate in loadData; stays 0 when no category is cached, and is passed
     * as-is to every home, piece and article request.
     */
    private var cateId = 0
    /**
     * Taken from UserCache.lastCity in loadData; stays 0 when no city is cached.
     */
    private var cityId = 0
    /**
     * Index into subCate.genre of the genre tab last chosen through ExerciseTypeAdapter. It starts
     * at 0 to match the first genre loaded in loadData. When the piece list comes back empty, 0
     * shows articles and any other index shows the empty view.
     */
    private var genrePosition = 0
    /**
     * These lists belong to the fragment and are handed by reference to the adapters, so observers
     * change them in place and then notify. Assigning a new list object would detach it from its
     * adapter.
     */
    private val bannerList = mutableListOf<HomeRsp.Banner>()
    private val iconList = mutableListOf<HomeRsp.Model>()
    private val mockList = mutableListOf<MockRsp>()
    private val gufenList = mutableListOf<GaugeRsp.GaugeListRsp>()
    private val subjectList = mutableListOf<HomeRsp.Subject>()
    internal val pieceList = mutableListOf<PieceRsp>()
    private val articleList = arrayListOf<ArticleRsp.ArticleItem>()
    private var bannerAdapter: BannerAdapter<HomeRsp.Banner>? = null
    private var iconAdapter: IconTextAdapter<HomeRsp.Model>? = null
    private var mockAdapter: MockAdapter? = null
    private var gufenAdapter: GufenAdapter? = null
    private var subjectAdapter: SubjectAdapter? = null
    private var articleAdapter: ArticleAdapter? = null
    /**
     * Read from arguments in loadData. Its id is sent as 0 when it is absent, and a non-empty
     * genre list switches every piece request to the four-argument form.
     */
    private var subCate: SubCateRsp? = null

    companion object {
        /**
         * Stores the sub-category under the key subCate, which loadData reads back with
         * getSerializable.
         */
        fun newInstance(subCate: SubCateRsp): HomeItemFragment {
            val fragment = HomeItemFragment()
            val args = Bundle()
            args.putSerializable("subCate", subCate)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_item
    }

    /**
     * Registers every observer. Four code paths here and in initView build the same genre-aware
     * piece-list request, so any change to that request must be made in each of them and in
     * loadData.
     */
    override fun dataObserver() {
        // A login change can alter what the server returns, so both the home sections and the
        // piece list for the current genre are reloaded.
        LiveEventBus.get<String>("login_state_changed").observe(this) {
            viewModel.loadHomeData(cityId, cateId, subCate?.id ?: 0)
            if (subCate?.genre.isNullOrEmpty()) {
                viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0)
            } else {
                viewModel.loadPieceList(
                    cityId,
                    cateId,
                    subCate?.id ?: 0,
                    subCate?.genre!![genrePosition].id
                )
            }
        }
        // After a special-practice submission only the piece list is reloaded, using the current
        // genre.
        LiveEventBus.get<String>("special_submit_state").observe(this) {
            if (subCate?.genre.isNullOrEmpty()) {
                viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0)
            } else {
                viewModel.loadPieceList(
                    cityId,
                    cateId,
                    subCate?.id ?: 0,
                    subCate?.genre!![genrePosition].id
                )
            }
        }
        // All five section lists are cleared before the null check, so a null result leaves every
        // section's backing list empty.
        quickObserveSuccess(viewModel.homeCateBannerLiveData) {
            bannerList.clear()
            iconList.clear()
            mockList.clear()
            subjectList.clear()
            gufenList.clear()
            it?.run {
                bannerList.addAll(this.banner ?: listOf())
                bannerAdapter?.notifyDataSetChanged()
                iconList.addAll(this.model ?: listOf())
                // Up to 8 icons use 4 columns, so 8 icons make two full rows. Nine or more switch
                // to 5 columns, e.g. 10 icons make two rows of 5.
                if (iconList.size <= 8) {
                    rv_icons.layoutManager = GridLayoutManager(requireContext(), 4)
                } else {
                    rv_icons.layoutManager = GridLayoutManager(requireContext(), 5)
                }
                iconAdapter?.notifyDataSetChanged()
                // Each optional section is hidden when its server list is null or empty, and
                // filled and shown otherwise.
                if (mock_list.isNullOrEmpty()) {
                    layout_mock.visibility = View.GONE
                } else {
                    layout_mock.visibility = View.VISIBLE
                    mockList.clear()
                    mockList.addAll(this.mock_list ?: listOf())
                    mockAdapter?.notifyDataSetChanged()
                }
                if (gauge_list?.data.isNullOrEmpty()) {
                    layout_gufen.visibility = View.GONE
                } else {
                    layout_gufen.visibility = View.VISIBLE
                    gufenList.addAll(this.gauge_list?.data ?: listOf())
                    gufenAdapter?.notifyDataSetChanged()
                }
                if (subject.isNullOrEmpty()) {
                    rv_subjects.visibility = View.GONE
                } else {
                    rv_subjects.visibility = View.VISIBLE
                    subjectList.addAll(this.subject ?: listOf())
                    // More than 3 subjects scroll horizontally and the view is told to intercept
                    // touches. Three or fewer fill one grid row with one column per subject, e.g.
                    // 2 subjects give a span count of 2. This branch runs only for a non-empty
                    // list, so the span count is at least 1.
                    rv_subjects.layoutManager = if (subjectList.size > 3) {
                        rv_subjects.setNeedIntercept(true)
                        LinearLayoutManager(
                            requireContext(),
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    } else {
                        rv_subjects.setNeedIntercept(false)
                        GridLayoutManager(
                            requireContext(),
                            subjectList.size
                        )
                    }
                    subjectAdapter?.notifyDataSetChanged()
                }
            }
            // The cover image is hidden once any home result arrives. An active pull-to-refresh is
            // ended here instead of waiting for the delayed finish set in initView.
            iv_cover_img.visibility = View.GONE
            if (srl_home.isRefreshing()) {
                srl_home.finishRefresh()
            }
        }

        quickObserveSuccess(viewModel.pieceData) {
            pieceList.clear()
            pieceList.addAll(it ?: listOf())
            pieceAdapter?.notifyDataSetChanged()
            // The empty view is hidden first; it is shown again only for an empty list under a
            // genre other than the first.
            ll_data_empty.gone()
            if (pieceList.isEmpty()) {
                ll_easy_wrong.gone()
                // With no pieces under the first genre, the practice controls give way to the
                // article list and page 1 of articles is requested. The articles observer then
                // decides whether that list stays visible.
                if (genrePosition == 0) {
                    tv_special_exercise.text = ""
                    rv_exercise_types.gone()
                    rv_special_practice.gone()
                    rl_special_setting.gone()
                    rv_article.visible()
                    viewModel.loadArticleList(1, cityId, cateId.toString(), 1)
                } else {
                    // For any later genre, an empty list shows the empty-data view instead of
                    // articles.
                    tv_special_exercise.text = ""
                    rv_special_practice.gone()
                    rl_special_setting.gone()
                    rv_article.gone()
                    ll_data_empty.visible()
                }
            } else {
                tv_special_exercise.text = ""
                ll_easy_wrong.visible()
                rv_special_practice.visible()
                rl_special_setting.visible()
                rv_article.gone()
                // A range change over all items follows the full data-set notification and runs
                // through lifecycleScope, so it is tied to the fragment's lifecycle.
                lifecycleScope.launch {
                    pieceAdapter?.notifyItemRangeChanged(0, pieceList.size)
                }
            }
        }

        // Completes the reset started from the pieceAdapter dialog: after the toast, the piece
        // list for the current genre is reloaded to reflect the reset.
        quickObserveSuccess(examModel.resetRecordData) {
            hideLoading()
            ToastUtil.toast(this@HomeItemFragment, "重置成功")
            if (subCate?.genre.isNullOrEmpty()) {
                viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0)
            } else {
                viewModel.loadPieceList(
                    cityId,
                    cateId,
                    subCate?.id ?: 0,
                    subCate?.genre!![genrePosition].id
                )
            }
        }

        quickObserveSuccess(viewModel.articles) {
            articleList.clear()
            articleList.addAll(it?.list ?: listOf())
            articleAdapter?.notifyDataSetChanged()
            // An empty article page hides both the article list and tv_special_exercise.
            if (articleList.isEmpty()) {
                tv_special_exercise.gone()
                rv_article.gone()
            } else {
                tv_special_exercise.visible()
                rv_article.visible()
            }
        }
    }

    @RequiresApi(23)
    override fun initView() {
        srl_home.setRefreshHeader(CommonHeader(requireContext()))
        // finishRefresh(3000) below ends the header after 3000 ms even if no result arrives. A
        // result that arrives sooner ends it through the home-data observer.
        srl_home.setOnRefreshListener {
            viewModel.loadHomeData(cityId, cateId, subCate?.id ?: 0)
            if (subCate?.genre.isNullOrEmpty()) {
                viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0)
            } else {
                viewModel.loadPieceList(
                    cityId,
                    cateId,
                    subCate?.id ?: 0,
                    subCate?.genre!![genrePosition].id
                )
            }
            srl_home.finishRefresh(3000)
        }
        bannerAdapter = BannerAdapter(bannerList) {
            // Routes starting with http open in MyWebActivity, with the banner name as title and
            // the route as the URL extra under the key name.
            if (it.route.startsWith("http")) {
                val intent = Intent(context, MyWebActivity::class.java)
                IntentHelper.fillIntentArguments(
                    intent,
                    arrayOf<Pair<String, Any?>>(
                        "title" to it.name,
                        "name" to it.route,
                    )
                )
                activity?.startActivity(intent)
            } else {
                // Items with login equal to 1 require a signed-in user; other items open without
                // one.
                if (it.login == 1 && !UserCache.isLogin()) {
                    ToastUtil.toast(this@HomeItemFragment, "请先登录")
                    val intent = Intent(context, LoginActivity::class.java)
                    activity?.startActivity(intent)
                    return@BannerAdapter
                }
                try {
                    // The target screen is looked up by the class name from the server and built
                    // with its no-argument constructor, only to get its class for the Intent. Any
                    // exception in this block leaves the tap with no effect.
                    val activity: Activity =
                        Class.forName(it.android_activity).getConstructor().newInstance() as Activity
                    val intent = Intent(requireContext(), activity.javaClass)
                    // Every field of android_param becomes an extra of the same name
                    val clz = it.android_param.javaClass
                    val list = ArrayList<Pair<String, Any?>>()
                    val declaredFields = clz.declaredFields
                    for (field in declaredFields) {
                        // isAccessible lets private fields of android_param be read. Each field
                        // name becomes an extra key, e.g. a field id holding 5 becomes extra id =
                        // 5.
                        field.isAccessible = true
                        list.add(field.name to field.get(it.android_param))
                    }
                    // An android_param type with no declared fields adds no extras, and the screen
                    // starts without arguments.
                    if (list.isNotEmpty()) {
                        IntentHelper.fillIntentArguments(intent, list.toTypedArray())
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
        home_banner.setLoopTime(3000L)
        home_banner.addBannerLifecycleObserver(this).setAdapter(bannerAdapter)
        val layoutParams = home_banner.layoutParams
        // Keeps the banner at a 335:145 width-to-height ratio over the screen width minus 40dp.
        // For example, on a 1080 px screen at density 3, (1080 - 120) * 145 / 335 = 415.5, which
        // truncates to 415 px.
        layoutParams.height =
            (145 * (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40f)) / 335.0).toInt()
        home_banner.layoutParams = layoutParams
        home_banner.setIndicator(CircleIndicator(requireContext()))
        home_banner.setIndicatorNormalColorRes(R.color.color_f2f7ff)
        home_banner.setIndicatorSelectedColorRes(R.color.color_3c7bfc)
        // Icons use the same routing as the banner: http routes go to the web screen, login-gated
        // items go to login, and other items start the server-named screen with android_param's
        // fields as extras.
        iconAdapter =
            IconTextAdapter(requireContext(), iconList) {
                MyLog.logI("${it.route}")
                if (it.route?.startsWith("http") == true) {
                    val intent = Intent(context, MyWebActivity::class.java)
                    IntentHelper.fillIntentArguments(
                        intent,
                        arrayOf<Pair<String, Any?>>(
                            "title" to it.name,
                            "name" to it.route,
                        )
                    )
                    activity?.startActivity(intent)
                } else {
                    if (it.login == 1 && !UserCache.isLogin()) {
                        ToastUtil.toast(this@HomeItemFragment, "请先登录")
                        val intent = Intent(context, LoginActivity::class.java)
                        activity?.startActivity(intent)
                        return@IconTextAdapter
                    }
                    try {
                        val activity: Activity =
                            Class.forName(it.android_activity).getConstructor().newInstance() as Activity
                        val intent = Intent(requireContext(), activity.javaClass)
                        val clz = it.android_param.javaClass
                        val list = ArrayList<Pair<String, Any?>>()
                        val declaredFields = clz.declaredFields
                        for (field in declaredFields) {
                            field.isAccessible = true
                            list.add(field.name to field.get(it.android_param))
                        }
                        if (list.isNotEmpty()) {
                            IntentHelper.fillIntentArguments(intent, list.toTypedArray())
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        rv_icons.adapter = iconAdapter
        // Starts at 5 columns; the home-data observer replaces this layout once the icon count is
        // known.
        rv_icons.layoutManager = GridLayoutManager(requireContext(), 5)

        // Mock exams always require login, whatever the item says; the mock id is passed as
        // mock_id.
        mockAdapter = MockAdapter(requireContext(), mockList) {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this@HomeItemFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
                return@MockAdapter
            }
            val intent = Intent(context, MockDetailActivity::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("mock_id" to it.id))
            activity?.startActivity(intent)
        }
        rv_mock.adapter = mockAdapter
        rv_mock.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        gufenAdapter = GufenAdapter(requireContext(), gufenList) {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this@HomeItemFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
                return@GufenAdapter
            }
            // Statuses 1 and 2 both open the guide for the gauge. Status 3 opens the result screen
            // for the user's result with type 6, status 4 only shows a toast, and any other status
            // does nothing.
            when (it.user_status) {
                1 -> {
                    val intent = Intent(context, GaugeGuideActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("gauge_id" to it.id))
                    activity?.startActivity(intent)
                }
                2 -> {
                    val intent = Intent(context, GaugeGuideActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("gauge_id" to it.id))
                    activity?.startActivity(intent)
                }
                3 -> {
                    val intent = Intent(context, GaugeMockResultAty::class.java)
                    IntentHelper.fillIntentArguments(
                        intent,
                        arrayOf<Pair<String, Any?>>(
                            "result_id" to it.user_result?.id.toString(),
                            "type" to 6
                        )
                    )
                    activity?.startActivity(intent)
                }
                4 -> {
                    ToastUtil.toast(this@HomeItemFragment, "估分考试未开始，请耐心等待~")
                }
            }
        }
        rv_gufen.adapter = gufenAdapter
        rv_gufen.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // The full gauge list is also login-gated.
        tv_gufen_more.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this@HomeItemFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
                return@setOnClick
            }
            val intent = Intent(context, GaugeListActivity::class.java)
            activity?.startActivity(intent)
        }
        subjectAdapter = SubjectAdapter(subjectList) {
            // A subject with an http link_url opens in the web screen and skips the other routes.
            if (!it.link_url.isNullOrEmpty() && it.link_url.startsWith("http")) {
                val intent = Intent(context, MyWebActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("name" to it.link_url))
                activity?.startActivity(intent)
                return@SubjectAdapter
            }
            // When no screen is named, or when starting the named screen throws, the subject opens
            // SubjectDetailActivity with its id as a string.
            if (it.android_activity.isNullOrEmpty()) {
                val intent = Intent(context, SubjectDetailActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to it.id.toString()))
                activity?.startActivity(intent)
            } else {
                try {
                    val activity: Activity =
                        Class.forName(it.android_activity).getConstructor().newInstance() as Activity
                    val intent = Intent(requireContext(), activity.javaClass)
                    val clz = it.android_param.javaClass
                    val list = ArrayList<Pair<String, Any?>>()
                    val declaredFields = clz.declaredFields
                    for (field in declaredFields) {
                        field.isAccessible = true
                        list.add(field.name to field.get(it.android_param))
                    }
                    if (list.isNotEmpty()) {
                        IntentHelper.fillIntentArguments(intent, list.toTypedArray())
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    val intent = Intent(context, SubjectDetailActivity::class.java)
                    IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to it.id.toString()))
                    activity?.startActivity(intent)
                }
            }
        }
        rv_subjects.adapter = subjectAdapter
        rv_subjects.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        // The adapter reports a finished item with its level and id. Confirming the dialog resets
        // that record through examModel with a first argument of 1, and the resetRecordData
        // observer then reloads the list.
        pieceAdapter =
            PieceOrChapterAdapter(
                requireContext(),
                pieceList
            ) { level, id ->
                TipDialog(requireContext()).setContent("已做完，是否重置？")
                    .setOnConfirm { examModel.resetSpecialRecord(1, level, id) }.show()
            }
        rv_special_practice.adapter = pieceAdapter
        rv_special_practice.layoutManager = LinearLayoutManager(requireContext())

        articleAdapter = ArticleAdapter(requireContext(), articleList)
        rv_article.adapter = articleAdapter
        rv_article.layoutManager = LinearLayoutManager(requireContext())
        // The mode dialog opens without a login check.
        rl_special_setting.setOnClick { ExerciseModeDialog(requireContext()).show() }

        // Wrong-question practice needs login first and then VIP. VIP users open ExerciseActivity
        // with type 8, and everyone else only gets a toast.
        ll_easy_wrong.setOnClick {
            if (!UserCache.isLogin()) {
                ToastUtil.toast(this@HomeItemFragment, "请先登录")
                val intent = Intent(context, LoginActivity::class.java)
                activity?.startActivity(intent)
                return@setOnClick
            }
            if (UserCache.isVip()) {
                val intent = Intent(context, ExerciseActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("type" to 8))
                activity?.startActivity(intent)
            } else {
                ToastUtil.toast(this@HomeItemFragment, "您还不是会员，请充值会员后使用该功能")
            }
        }

    }

    override fun loadData() {
        // Category and city fall back to 0 when nothing was cached.
        UserCache.lastCate?.run {
            cateId = this.id
        }
        UserCache.lastCity?.run {
            cityId = this.id
        }
        // The sub-category must be set before the requests below, since each one reads its id and
        // genre list.
        subCate = arguments?.getSerializable("subCate") as SubCateRsp?
        viewModel.loadHomeData(cityId, cateId, subCate?.id ?: 0)
        // Without genres, the genre tabs are hidden and pieces are loaded without a genre id. With
        // genres, the first genre's pieces are loaded and the tabs are shown.
        if (subCate?.genre.isNullOrEmpty()) {
            viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0)
            rv_exercise_types.gone()
        } else {
            viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0, subCate?.genre!![0].id)
            rv_exercise_types.visible()
            rv_exercise_types.adapter =
                ExerciseTypeAdapter(requireContext(), subCate?.genre!!) { model, position ->
                    genrePosition = position
                    viewModel.loadPieceList(cityId, cateId, subCate?.id ?: 0, model.id)
                }
            rv_exercise_types.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // On return, hides the cover image again once banner data has been loaded.
        if (bannerList.isNotEmpty()) {
            iv_cover_img.visibility = View.GONE
        }
    }
}
