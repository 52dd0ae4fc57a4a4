/*
 * Shows a two-page screen in which a TabLayout and a ViewPager2 stay in step. initView builds the
 * tabs and a matching fragment list in one loop, so each tab index equals its page index. It then
 * sets the pager adapter, adds a tab listener that restyles labels and moves the pager, selects
 * the first tab, and registers a page callback that moves the tab. Each handler returns early when
 * the other view already matches, so a change on one side does not bounce back.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.widget.BaseTitle

class HighScoreShowActivity : BaseActivity() {
    /**
     * Order here fixes page order. Each title's index plus one goes to
     * HighScoreShowFragment.newInstance, so the first page gets 1 and the second gets 2.
     */
    private val tabTitles = arrayListOf("试讲示范课","说课示范课")
    private val fragments = ArrayList<Fragment>()
    override fun getLayoutId(): Int {
        return R.layout.activity_accumulate_material
    }

    override fun initView() {
        findViewById<BaseTitle>(R.id.base_title).setTitleText("高分示范")

        // Clearing the fragments and tabs first keeps a repeated initView from doubling both
        // lists.
        fragments.clear()
        val tabs = findViewById<TabLayout>(R.id.tabs_materials)
        tabs.removeAllTabs()
        for ((index, title) in tabTitles.withIndex()) {
            val id = index + 1
            val tab = tabs.newTab()
                .setCustomView(R.layout.layout_for_tab)
            tab.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                text = title
            }
            tabs.addTab(tab)
            fragments.add(HighScoreShowFragment.newInstance(id))
        }

        findViewById<ViewPager2>(R.id.vp_materials).run {
            adapter = object : FragmentStateAdapter(this@HighScoreShowActivity) {
                override fun createFragment(position: Int): Fragment {
                    // Hands back the prebuilt instance at this index, so fragments and tabTitles
                    // must keep the same size.
                    return fragments[position]
                }
                override fun getItemCount(): Int {
                    return fragments.size
                }
            }
        }

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                    isSelected = true
                    setTextColor(ContextCompat.getColor(this@HighScoreShowActivity, R.color.color_22242e))
                    textSize = 19f
                    typeface = Typeface.DEFAULT_BOLD
                }
                // The pager already shows this page when the selection came from a swipe through
                // onPageSelected.
                if (tab?.position == findViewById<ViewPager2>(R.id.vp_materials).currentItem) {
                    return
                }
                // Jumps without animation; a null tab falls back to page 0.
                findViewById<ViewPager2>(R.id.vp_materials).setCurrentItem(tab?.position?:0, false)

            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                    isSelected = false
                    setTextColor(ContextCompat.getColor(this@HighScoreShowActivity, R.color.color_3c3d41))
                    textSize = 16f
                    typeface = Typeface.DEFAULT
                }
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Only position 0 is styled here, because the startup selectTab call reaches this
                // handler rather than onTabSelected.
                if (tab?.position != 0) {
                    return
                }
                tab?.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                    isSelected = true
                    setTextColor(ContextCompat.getColor(this@HighScoreShowActivity, R.color.color_22242e))
                    textSize = 19f
                    typeface = Typeface.DEFAULT_BOLD
                }
            }
        })

        // The first added tab was already selected before the listener existed, so this call fires
        // onTabReselected and applies the bold style to it.
        tabs.selectTab(tabs.getTabAt(0))

        findViewById<ViewPager2>(R.id.vp_materials).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Skips when a tab click caused this page change, since that tab is already
                // selected.
                if (findViewById<TabLayout>(R.id.tabs_materials).getTabAt(position)?.isSelected == true) {
                    return
                }

                findViewById<TabLayout>(R.id.tabs_materials).selectTab(
                    findViewById<TabLayout>(R.id.tabs_materials).getTabAt(position)
                )
            }
        })
    }


}
