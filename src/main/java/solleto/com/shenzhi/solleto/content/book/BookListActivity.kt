/*
 * Shows a paged list of books filtered by category, city and search text, with a banner image and
 * an empty view. initData seeds cateId and cityId from UserCache and requests page 1.
 * Pull-to-refresh, load-more, the search window and the two picker results each set or advance
 * page and call vModel.getBookList with the same four shared fields. The observer in dataObserver
 * handles every response: on page 1 it clears bookList, then appends items, switches load-more on
 * or off and notifies the adapter. The banner's loaded height feeds back into the empty view's
 * size.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_book_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.content.home.ChooseExamActivity
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.BookViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class BookListActivity : BaseActivity() {

    /**
     * Accessed in initData and dataObserver, so it must be assigned first, or lateinit throws.
     */
    @BindViewModel
    lateinit var vModel:BookViewModel

    // Stretch the empty view over the screen height left below the title bar, banner and system bars
    private fun setEmptyHeight() {
        val emptyLl = findViewById<LinearLayout>(R.id.ll_data_empty)
        val emptyLp = emptyLl.layoutParams
        // Example: screen 2340 px, 64 dp at density 3 = 192, banner 300, status bar 80, nav bar
        // 126 gives 2340 - 192 - 300 - 80 - 126 = 1642 px.
        emptyLp.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(64f)-bannerHeight-BarUtils.getStatusBarHeight()-BarUtils.getNavBarHeight()
        emptyLl.layoutParams = emptyLp
    }

    /**
     * Stays 0 until the banner image loads, so the first sizing in initView treats the banner as
     * having no height.
     */
    private var bannerHeight = 0
    /**
     * 0 when UserCache has no last category; sent to the request unchanged.
     */
    private var cateId = 0
    private var cityId = 0

    /**
     * Wraps the same bookList instance, so changes to bookList only show after
     * notifyDataSetChanged.
     */
    private var bookAdapter:BookAdapter<BookListRsp.Item>? = null

    private var searchWindow:GapFillWindow? = null
    override fun dataObserver() {
        // Every response passes through here, both first pages and appended pages.
        quickObserveSuccess(vModel.bookListData){it->
            hideLoading()
            val emptyLl = findViewById<LinearLayout>(R.id.ll_data_empty)
            // The empty view and the show-all hint are hidden first; the branches below show them
            // again only when needed.
            emptyLl.gone()
            val list = it?.item
            val filter = findViewById<TextView>(R.id.tv_show_all)
            filter.gone()
            // Page 1 comes from initData, refresh, search or a new category or city, so its items
            // replace the list.
            if (page == 1) {
                if (srl_book.isRefreshing) {
                    srl_book.finishRefresh()
                }
                // Clearing here, before the addAll below, keeps a refresh from duplicating rows.
                bookList.clear()
                it?.banner?.let {banners->
                    if (banners.isNotEmpty()) {
                        Glide.with(this)
                            .load(banners[0].icon)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide go on with its normal failure
                                    // handling for the target; bannerHeight stays as it was.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // The banner's real height is known only now, so the empty
                                    // view is resized again.
                                    bannerHeight = resource?.intrinsicHeight ?: 0
                                    setEmptyHeight()
                                    // False lets Glide still place the drawable into
                                    // iv_book_banner.
                                    return false
                                }
                            })
                            .into(iv_book_banner)
                    }
                }
                if (list == null || list.isEmpty()) {
                    emptyLl.visible()
                    srl_book.setEnableLoadMore(false)
                } else {
                    // Fewer than 10 items is treated as the last page: with 7 items load-more is
                    // disabled and tv_show_all shown; with 10 it stays enabled.
                    if (list.size < 10) {
                        srl_book.setEnableLoadMore(false)
                        filter.visible()
                    } else {
                        srl_book.setEnableLoadMore(true)
                    }
                }
            } else {
                // A later page: stop the footer animation, then apply the same under-10 rule, so
                // an empty page also ends paging.
                srl_book.finishLoadMore()
                if (list == null || list.isEmpty() || list.size < 10) {
                    srl_book.setEnableLoadMore(false)
                    filter.visible()
                } else {
                    srl_book.setEnableLoadMore(true)
                }
            }
            // Runs for both branches; on page 1 it fills the list just cleared, otherwise it
            // appends.
            bookList.addAll(it?.item?: emptyList())


            bookAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_list
    }

    override fun initData() {
        val lastCate = UserCache.lastCate
        cateId = lastCate?.id ?: 0
        findViewById<TextView>(R.id.tv_cate).text = lastCate?.name

        val lastCity = UserCache.lastCity
        cityId = lastCity?.id ?: 0
        findViewById<TextView>(R.id.tv_city).text = lastCity?.shortname
        // page starts at 1 and filterName at "", so the first request is unfiltered.
        vModel.getBookList(cateId, cityId, page, filterName)
        // The loading indicator is hidden again when the observer receives the response.
        showLoading()
    }

    private val bookList = arrayListOf<BookListRsp.Item>()
    override fun initView() {
        findViewById<ImageView>(R.id.iv_title_back).setOnClick {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_cate).setOnClick {
            // Request code 23 is handled in onActivityResult as a category choice.
            startActivityForResult(Intent(this, ChooseExamActivity::class.java)
                .apply {
                    putExtra("isFromOther", true)
                },23)

        }
        findViewById<TextView>(R.id.tv_city).setOnClick {
            // Request code 24 is handled in onActivityResult as a city choice.
            startActivityForResult(Intent(this, ChooseCityActivity::class.java)
                .apply {
                    putExtra("justChangeCity", true)
                },24)
        }
        findViewById<TextView>(R.id.tv_search_books).setOnClick {
            // Each click builds a new window seeded with the current filterName. A search resets
            // page to 1 so the results replace the list.
            searchWindow = GapFillWindow(this, filterName,1) { search ->
                // An empty search clears the filter.
                filterName = search
                page = 1
                vModel.getBookList(cateId,cityId,page, filterName)
            }
            searchWindow?.let {
                it.setOnDismissListener {
                    // Hides the keyboard 100 ms after the window closes.
                    findViewById<TextView>(R.id.tv_search_books).postDelayed({
                        KeyboardUtils.hideSoftInput(findViewById<TextView>(R.id.tv_search_books))
                    }, 100)
                }
                it.showAtLocation(findViewById<TextView>(R.id.tv_search_books),
                    Gravity.BOTTOM, 0, 0)
            }
            // Opens the keyboard as the window appears.
            KeyboardUtils.showSoftInput(findViewById<TextView>(R.id.tv_search_books))
        }

        srl_book.setRefreshHeader(CommonHeader(this))
        srl_book.setRefreshFooter(ClassicsFooter(this))
        srl_book.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.getBookList(cateId,cityId,page,filterName)
                // Ends the header animation after 3 s if no response has ended it; the observer
                // ends it sooner on page 1.
                srl_book.finishRefresh(3000)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page is increased before the request, so the response comes back with page above
                // 1 and is appended.
                ++page
                vModel.getBookList(cateId,cityId,page,filterName)
                // Same 3 s cap as refresh; the observer calls finishLoadMore when the page
                // arrives.
                srl_book.finishLoadMore(3000)
            }
        })
        bookAdapter = BookAdapter(bookList)
        rv_books.adapter = bookAdapter
        rv_books.layoutManager = LinearLayoutManager(this)
        // First sizing, with bannerHeight still 0.
        setEmptyHeight()
    }

    /**
     * Shared by every request path; the observer reads it to decide between replacing and
     * appending.
     */
    private var page = 1
    /**
     * Changed only by the search window; refresh, load-more and picker results reuse the current
     * value.
     */
    private var filterName = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            23 -> {
                if (resultCode == RESULT_OK) {
                    data?.let {
                        // Expects a CateRsp under "cate"; the list restarts at page 1 under the
                        // new category.
                        val cate = it.getSerializableExtra("cate") as CateRsp
                        cateId = cate.id
                        findViewById<TextView>(R.id.tv_cate).text = cate.name
                        page = 1
                        vModel.getBookList(cateId,cityId,page,filterName)
                        showLoading()
                    }
                }
            }
            24 -> {
                if (resultCode == RESULT_OK) {
                    data?.let {
                        // If "area" is absent or not a CityRsp.Area, the let block returns and
                        // city and list are left unchanged.
                        val area = (it.getSerializableExtra("area") as? CityRsp.Area)?: return@let
                        cityId = area.id
                        findViewById<TextView>(R.id.tv_city).text = area.shortname
                        page = 1
                        vModel.getBookList(cateId,cityId,page,filterName)
                        showLoading()
                    }
                }
            }
        }
        // The superclass is called after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
