/*
 * Shows coupons in six tabs, each paired with a CouponFragment built with a fixed type code and
 * paged by a ViewPager2. initView builds the tabs and fragments together by index, then keeps the
 * tab strip and the pager in sync in both directions. The title bar's setting click opens
 * UnableUseCouponAty.
 */
package solleto.com.shenzhi.solleto.content.person.coupon

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_canuse_coupon_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.vm.UserViewModel

class CanUseCouponAty: BaseActivity() {
    @BindViewModel
    lateinit var vModel: UserViewModel

    private val tabTitles = arrayListOf("全部", "图书", "网课", "资料", "会员", "其他")
    /**
     * Read by the same index as tabTitles, so both lists must keep the same length and order; for
     * example, index 3 pairs "资料" with type 5.
     */
    private val tabTypes = arrayListOf(0,1,2,5,6,8)
    private val fragments = ArrayList<Fragment>()

    override fun initView() {
        base_title.settingClick { startActivity(Intent(this, UnableUseCouponAty::class.java)) }
        // Clearing both the tabs and the fragments first stops a repeated initView from adding
        // duplicates.
        tabs_coupon1.removeAllTabs()
        //设置Tab标题
        fragments.clear()
        for (i in tabTitles.indices) {
            tabs_coupon1.addTab(tabs_coupon1.newTab().setText(tabTitles[i]))
            fragments.add(CouponFragment.newInstance(1, tabTypes[i]))
        }
        vp_coupon1.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        // With six pages and a limit of 5 on each side, every page stays alive.
        vp_coupon1.offscreenPageLimit = 5
        tabs_coupon1.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Skipping an unchanged position avoids a loop with onPageSelected; a null tab
                // falls back to page 0.
                if (tab?.position != vp_coupon1.currentItem) vp_coupon1.currentItem = tab?.position ?: 0
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) { }
            override fun onTabReselected(tab: TabLayout.Tab?) { }
        })
        vp_coupon1.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val t = tabs_coupon1.getTabAt(position)
                if (t?.isSelected == true) return
                tabs_coupon1.selectTab(tabs_coupon1.getTabAt(position))
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_canuse_coupon_list
    }

}
