/*
 * Shows a coupon list split into six tabs, each backed by its own CouponFragment page in a
 * ViewPager2. initView builds each tab and its fragment together, pairing tabTitles and tabTypes
 * by index, so both lists must keep the same length and order. Two listeners keep the TabLayout
 * and the pager in step, and each one skips the update when the other side already matches.
 */
package solleto.com.shenzhi.solleto.content.person.coupon

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_unable_coupon_list.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.vm.UserViewModel

/**
 * Desc     : 失效卡券
 */
class UnableUseCouponAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: UserViewModel

    //全部 图书 网课 资料 会员 其他
    private val tabTitles = arrayListOf(
        "全部",
        "图书",
        "网课",
        "资料",
        "会员",
        "其他"
    )

    /**
     * Category codes matched by index to tabTitles; for example, index 3 ("资料") creates its
     * fragment with type 5.
     */
    private val tabTypes = arrayListOf(0, 1, 2, 5, 6, 8)

    private val fragments = arrayListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_unable_coupon_list
    }

    override fun initView() {
        //清除新增前选项
        tabs_coupon2.removeAllTabs()
        // Clearing first keeps a second run of initView from adding duplicate tabs and pages.
        fragments.clear()
        tabTitles.forEachIndexed { index, title ->
            tabs_coupon2.addTab(tabs_coupon2.newTab().setText(title))
            fragments.add(CouponFragment.newInstance(3, tabTypes[index]))
        }

        vp_coupon2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                // Returns the prebuilt instance, so page position and tab index point to the same
                // fragment.
                return fragments[position]
            }

        }
        // With six pages and a limit of 5, every page stays within range of any current page, so
        // none of them is rebuilt while swiping.
        vp_coupon2.offscreenPageLimit = 5
        tabs_coupon2.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab sends the pager to page 0.
                if (tab == null || tab.position != vp_coupon2.currentItem) {
                    vp_coupon2.currentItem = tab?.position ?: 0
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        vp_coupon2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Returning early stops the tab listener and this callback from triggering each
                // other again.
                if (tabs_coupon2.getTabAt(position)?.isSelected == true) return
                tabs_coupon2.selectTab(tabs_coupon2.getTabAt(position))
            }
        })
    }
}
