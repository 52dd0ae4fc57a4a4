/*
 * Switches between a history panel and a result pager. A search trims the word and rejects blank
 * input with a toast. It then stores the word in SearchViewModel.keyWord and
 * UserCache.searchWords, swaps the panels and raises generation. The pager derives its item ids
 * from generation, so each search makes ViewPager2 drop the old fragments and create fresh ones
 * that read the new keyword. History chips are rebuilt from UserCache on start and after clearing,
 * and each chip re-runs its search.
 */
package solleto.com.shenzhi.solleto.content.search

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_search.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.SearchViewModel

/**
 * Search: the keyword (also kept in the search history) goes to this activity's SearchViewModel,
 * which the six result pages read; each search builds the pages anew.
 */
class SearchActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: SearchViewModel

    private val titles = arrayOf("全部", "课程", "图书", "问答", "资讯", "岗位")

    /** Raised by each search, so the pager drops the pages of the previous keyword. */
    private var generation = 0L

    override fun getLayoutId() = R.layout.activity_search

    override fun initView() {
        iv_search_back.setOnClick { finish() }
        tv_do_search.setOnClick { search(et_search.text.toString()) }
        // Returning true only for the search action consumes it; other editor actions fall through
        // to default handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(et_search.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        tv_clear_history.setOnClick {
            UserCache.searchWords = arrayListOf()
            showHistory()
        }
        vp_search.adapter = object : FragmentStateAdapter(this) {
            // Before the first search the pager has no pages, so the tabs stay empty.
            override fun getItemCount() = if (generation == 0L) 0 else titles.size
            // Ids are scoped to a generation: with six titles, generation 2 gives ids 12 to 17 for
            // positions 0 to 5.
            override fun getItemId(position: Int) = generation * titles.size + position
            // Integer division maps an id back to its generation, so id 9 (generation 1) is
            // dropped once generation becomes 2.
            override fun containsItem(itemId: Long) = itemId / titles.size == generation
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> SearchAllFragment()
                1 -> SearchLessonFragment()
                2 -> SearchBookFragment()
                3 -> SearchQuestionFragment()
                4 -> SearchInfoFragment()
                else -> SearchPositionFragment()
            }
        }
        TabLayoutMediator(tabs_search, vp_search) { tab, position -> tab.text = titles[position] }.attach()
        showHistory()
    }

    private fun search(text: String) {
        val key = text.trim()
        if (key.isEmpty()) {
            ToastUtil.toast(this, "请输入搜索内容")
            return
        }
        vModel.keyWord = key
        // Updates the box only when its text differs, e.g. after trimming or a history tap.
        if (et_search.text.toString() != key) et_search.setText(key)
        // The latest word first, each word once, at most ten.
        UserCache.searchWords = ArrayList((listOf(key) + UserCache.searchWords.filter { it != key }).take(10))
        ll_search_history.visibility = View.GONE
        ll_search_result.visibility = View.VISIBLE
        // Raising generation before notifyDataSetChanged changes every item id. Without it, the
        // pager would keep the fragments built for the previous keyword.
        generation++
        vp_search.adapter?.notifyDataSetChanged()
        vp_search.setCurrentItem(0, false)
    }

    private fun showHistory() {
        ll_history_words.removeAllViews()
        UserCache.searchWords.forEach { word ->
            val tv = LayoutInflater.from(this).inflate(R.layout.item_search_history, ll_history_words, false) as TextView
            tv.text = word
            tv.setOnClick { search(word) }
            ll_history_words.addView(tv)
        }
        ll_search_history.visibility = if (UserCache.searchWords.isEmpty()) View.GONE else View.VISIBLE
    }
}
