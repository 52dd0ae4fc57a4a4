/*
 * Searches books or online courses by keyword and lists the results, opening the detail screen of
 * a tapped item. The selected tab sets the search type and clears old results. The search icon and
 * the keyboard action both send the trimmed keyword and the type to
 * DistributionViewModel.searchLinks and show loading. dataObserver gets the results, refills the
 * list in place, switches between the empty view and the show-all text, and refreshes the adapter.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import com.telnovel.ktwing.helper.IntentHelper
import kotlinx.android.synthetic.main.activity_create_link.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.book.BookDetailActivity
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.content.fenxiao.adapter.CreateLinkAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CreateLinkRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.DistributionViewModel

class CreateLinkAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: DistributionViewModel

    override fun getLayoutId() = R.layout.activity_create_link

    private var adapter: CreateLinkAdapter? = null
    //1=网课，2=图书
    private var type: Int = 2
    /**
     * Last submitted keyword; the search button and keyboard action skip a request when the
     * trimmed text equals it.
     */
    private var key: String = ""
    /**
     * The adapter is given this same list, so it is only cleared and refilled, never replaced.
     */
    private val list = arrayListOf<CreateLinkRsp>()

    override fun initView() {
        //tab切换
        tabs_create_link.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {}

            override fun onTabUnselected(p0: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab 0 maps to books (2) and any other tab to courses (1); a null tab also gives
                // 1, because its position is null, not 0.
                type = if (tab?.position == 0) {
                    et_search.hint = "请搜索你要找的图书"
                    2
                } else {
                    et_search.hint = "请搜索你要找的网课"
                    1
                }

                // Old results belong to the other type, so they are dropped. A search then runs
                // even if the text equals key, because the type changed.
                list.clear()
                adapter?.notifyDataSetChanged()
                tv_show_all.hide()
                key = et_search.text.toString().trim()
                if (key.isNotBlank()) {
                    vModel.searchLinks(key, type)
                    showLoading()
                    et_search.clearFocus()
                    KeyboardUtils.hideSoftInput(et_search)
                }
            }
        })
        //点击搜索
        iv_do_search.setOnClick {
            if (key == et_search.text.toString().trim()) return@setOnClick
            key = et_search.text.toString().trim()
            if (key.isNotBlank()) {
                vModel.searchLinks(key, type)
                showLoading()
                et_search.clearFocus()
                KeyboardUtils.hideSoftInput(et_search)
            } else {
                ToastUtil.toast(
                    context = this@CreateLinkAty,
                    msg = "请输入搜索关键词！"
                )
            }
        }

        //点击搜索
        et_search.setOnEditorActionListener { textView, i, _ ->
            if (i == 3) {
                if (key == et_search.text.toString().trim()) return@setOnEditorActionListener true
                key = et_search.text.toString().trim()
                if (key.isNotBlank()) {
                    vModel.searchLinks(key, type)
                    showLoading()
                    et_search.clearFocus()
                    KeyboardUtils.hideSoftInput(et_search)
                } else {
                    ToastUtil.toast(
                        context = this@CreateLinkAty,
                        msg = "请输入搜索关键词！"
                    )
                }
            }
            // Returns true for every editor action, so all of them are consumed here.
            true
        }

        //适配器
        adapter = CreateLinkAdapter(this, list) {
            // Reads type at tap time; a course opens ClassesDetailAty with classId, anything else
            // opens BookDetailActivity with bookId, and the id is passed as a string.
            if (type == 1) {//网课
                val intent = Intent(this@CreateLinkAty, ClassesDetailAty::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("classId" to "${it.id}"))
                startActivity(intent)
            } else {//图书
                val intent = Intent(this@CreateLinkAty, BookDetailActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("bookId" to "${it.id}"))
                startActivity(intent)
            }
        }
        rv_result.adapter = adapter
        rv_result.layoutManager = LinearLayoutManager(this)
        ll_data_empty.layoutParams = ll_data_empty.layoutParams.apply {
            // The empty view fills the space below 224dp of fixed content: for example a 2000px
            // screen at density 3 loses 672px, a 72px status bar and a 126px nav bar, leaving
            // 1130px.
            height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(224F) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        }
    }

    override fun dataObserver() {
        //监听数据回调
        vModel.getSearchResult().quickObserveSuccess {
            hideLoading()
            ll_data_empty.hide()
            tv_show_all.hide()
            list.clear()
            // A null result is treated as an empty list, so the empty view shows.
            list.addAll(it ?: emptyList())
            if (list.isEmpty()) {
                ll_data_empty.show()
            } else {
                tv_show_all.show()
            }
            adapter?.notifyDataSetChanged()
        }
    }
}
