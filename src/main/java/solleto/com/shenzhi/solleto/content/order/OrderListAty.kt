/*
 * Hosts the order list as six swipeable pages under a TabLayout, with one OrderFragment per tab
 * filtered by a status code. Tab titles and status codes pair up by index, and the built fragments
 * are handed to a FragmentStateAdapter. Two listeners keep tab and page in step, and each checks
 * whether the other side already shows the target position so that a change does not bounce back.
 * initView runs again from onNewIntent, so it clears the tabs, fragments and both listeners before
 * rebuilding.
 */
package solleto.com.shenzhi.solleto.content.order

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.widget.BaseTitle

class OrderListAty : BaseActivity() {
    private val tabTitles = arrayListOf(
        "全部", "待支付", "待发货", "待收货", "拼单中", "已完成"
    )
    /**
     * Must match tabTitles in length and order; index 4 sends code 9, not 4, so codes are not
     * simply positions.
     */
    private val statusCodes = arrayListOf(
        0, 1, 2, 3, 9, 5
    )
    /**
     * Filled in initView; createFragment returns these same instances rather than building new
     * ones.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Kept so a repeated initView can unregister the old page callback before adding a new one.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    override fun getLayoutId(): Int = R.layout.activity_order_list

    override fun initView() {

        findViewById<BaseTitle>(R.id.base_title).settingClick {
            startActivity(Intent(this, PinOrderListAty::class.java))
        }
        // Without this and the fragments clear, each onNewIntent would append another six tabs and
        // fragments.
        findViewById<TabLayout>(R.id.tabs_order).removeAllTabs()
        fragments.clear()
        tabTitles.forEachIndexed { index, title ->
            findViewById<TabLayout>(R.id.tabs_order).addTab(
                findViewById<TabLayout>(R.id.tabs_order).newTab()
                    .setText(title)
            )
            fragments.add(OrderFragment.newInstance(statusCodes[index]))
        }
        findViewById<ViewPager2>(R.id.vp_order).adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = tabTitles.size

                // position runs 0 to 5, matching the six fragments added in the loop above.
                override fun createFragment(position: Int): Fragment = fragments[position]
            }

        // 预加载
        findViewById<ViewPager2>(R.id.vp_order).offscreenPageLimit = 5

        // TabLayout切换监听，联动ViewPager2
        findViewById<TabLayout>(R.id.tabs_order).clearOnTabSelectedListeners()
        findViewById<TabLayout>(R.id.tabs_order).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val viewPager = findViewById<ViewPager2>(R.id.vp_order)
                // A null tab gives a null position, which never equals currentItem, so the pager
                // falls back to page 0.
                if (tab?.position != viewPager.currentItem) {
                    viewPager.currentItem = tab?.position ?: 0
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // ViewPager2页面切换监听，联动TabLayout
        pageCallback?.let { findViewById<ViewPager2>(R.id.vp_order).unregisterOnPageChangeCallback(it) }
        findViewById<ViewPager2>(R.id.vp_order).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // Skipping an already selected tab stops selectTab from firing onTabSelected again
                // for the same position.
                override fun onPageSelected(position: Int) {
                    val tab = findViewById<TabLayout>(R.id.tabs_order).getTabAt(position)
                    if (tab?.isSelected != true) {
                        findViewById<TabLayout>(R.id.tabs_order).selectTab(
                            findViewById<TabLayout>(
                                R.id.tabs_order
                            ).getTabAt(position)
                        )
                    }
                }
            }.also { pageCallback = it }
        )
    }

    /**
     * Rebuilds the tabs, pages and listeners from scratch; initView reads nothing from the intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView()
    }
}
