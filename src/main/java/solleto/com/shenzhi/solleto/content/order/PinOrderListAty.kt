/*
 * Shows group-buy orders in three tabs, with one PinOrderFragment per status code in a ViewPager2,
 * and keeps the selected tab and the current page in step both ways. initView first removes the
 * old tabs, tab listeners, the stored page callback and the fragments, then rebuilds them. Because
 * of that, onNewIntent can run it again without stacking duplicate listeners or pages.
 */
package solleto.com.shenzhi.solleto.content.order

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_pin_order_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

class PinOrderListAty : BaseActivity() {

    /**
     * Paired with statusCodes by index, so tab 0 loads status 2, tab 1 status 4 and tab 2 status
     * 5; both lists must stay the same length.
     */
    private val titles = arrayListOf("拼单中","拼团成功","拼团失败")

    private val statusCodes = arrayListOf(2,4,5)

    private val fragments = mutableListOf<Fragment>()
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    override fun initView() {
        tabs_order.removeAllTabs()
        tabs_order.clearOnTabSelectedListeners()
        pageCallback?.let { vp_order.unregisterOnPageChangeCallback(it) }
        fragments.clear()
        for ((index,title) in titles.withIndex()) {
            tabs_order.addTab(tabs_order.newTab().setText(title))
            fragments.add(PinOrderFragment.newInstance(statusCodes[index]))
        }

        // Serves the fragments built above by position. The count comes from titles.size, so
        // fragments must hold one entry per title.
        vp_order.adapter =object :FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return titles.size

            }
        }
        // A limit of 5 is above the three pages, so every page stays attached once created.
        vp_order.offscreenPageLimit = 5
        tabs_order.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Changing currentItem fires onPageSelected, which selects a tab only when it is
                // not already selected, so the two listeners cannot loop.
                if(tab?.position!=vp_order.currentItem){
                    vp_order.currentItem = tab?.position ?: 0
                    return
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // 页面变换监听
        vp_order.registerOnPageChangeCallback(object:ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // 将对应的标签设置为选中状态
                if(tabs_order.getTabAt(position)?.isSelected!=true){
                    tabs_order.selectTab(tabs_order.getTabAt(position))
                }

            }
        }.also { pageCallback = it })
    }

    override fun getLayoutId(): Int = R.layout.activity_pin_order_list

    // 重新初始化标签和页面
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView()
    }
}
