/*
 * Hosts three material categories as a TabLayout over a ViewPager2, one AccumulateMaterialFragment
 * per tab. initView builds tabs and fragments in the same loop, so tab index, page position and
 * list index line up. Two listeners keep them in step: a tab tap moves the pager, and a swipe
 * selects the matching tab, whose listener restyles the labels. The styling listener must be
 * attached before the explicit first-tab selection, because that call gives tab 0 its selected
 * look.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_accumulate_material.*
import kotlinx.android.synthetic.main.layout_for_tab.view.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

/**
 * 积累素材页面
 */
class AccumulateMaterialActivity : BaseActivity() {

    // 选项卡文本
    private val tabStrs = arrayListOf("名人名言", "人物故事", "政策法规")
    // 选项卡页面
    private val frags = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_accumulate_material
    }

    override fun initView() {
        // Both collections are emptied first, so a repeated initView rebuilds three tabs and three
        // pages instead of appending duplicates.
        frags.clear()
        tabs_materials.removeAllTabs()

        tabStrs.forEachIndexed { index, str ->
            val tab = tabs_materials.newTab().setCustomView(R.layout.layout_for_tab)
            tab.customView?.tv_tab?.text = str
            tabs_materials.addTab(tab)
            // Fragments get 1-based ids: the tab at index 0 (名人名言) loads id 1 and the third tab
            // loads id 3.
            frags.add(AccumulateMaterialFragment.newInstance(index + 1))
        }
        vp_materials.adapter =
            object : FragmentStateAdapter(this) {
                override fun createFragment(position: Int): Fragment {
                    return frags[position]
                }

                override fun getItemCount(): Int {
                    return frags.size
                }
            }
        // With three pages, a limit of 2 keeps all of them attached whichever page is shown.
        vp_materials.offscreenPageLimit = 2
        tabs_materials.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // The first tab added to an empty TabLayout is already selected before this
                // listener exists. The selectTab call below therefore arrives here as a reselect,
                // and restyling only position 0 gives that tab its selected style at start-up.
                if (tab?.position == 0) {
                    tab?.customView?.tv_tab?.run {
                        isSelected = true
                        setTextColor(
                            ContextCompat.getColor(
                                this@AccumulateMaterialActivity,
                                R.color.color_22242e
                            )
                        )
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                        setTypeface(Typeface.DEFAULT_BOLD)
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.tv_tab?.run {
                    isSelected = true
                    setTextColor(
                        ContextCompat.getColor(
                            this@AccumulateMaterialActivity,
                            R.color.color_22242e
                        )
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    setTypeface(Typeface.DEFAULT_BOLD)
                }
                // 选中的选项卡与当前页面不一致时切换页面
                if (tab?.position != vp_materials.currentItem) {
                    // Jumps without animation, and a null tab falls back to page 0. The position
                    // check stops a tab selected by the page callback from setting the pager
                    // again.
                    vp_materials.setCurrentItem(tab?.position ?: 0, false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.tv_tab?.run {
                    isSelected = false
                    setTextColor(
                        ContextCompat.getColor(
                            this@AccumulateMaterialActivity,
                            R.color.color_3c3d41
                        )
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                    setTypeface(Typeface.DEFAULT)
                }
            }
        })
        tabs_materials.selectTab(tabs_materials.getTabAt(0))
        vp_materials.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val v = tabs_materials.getTabAt(position)
                // A swipe that lands on the already-selected tab, such as one started by a tab
                // tap, returns here so that tab is not selected a second time.
                if (v != null && v.isSelected) {
                    return
                }
                tabs_materials.selectTab(tabs_materials.getTabAt(position))
            }
        })
    }
}
