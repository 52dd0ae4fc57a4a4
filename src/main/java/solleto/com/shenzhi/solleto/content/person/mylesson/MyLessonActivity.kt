/*
 * Shows the user's courses in two swipeable pages, with a tab bar kept in step in both directions:
 * tab selection moves the pager and page swipes select the tab. Each page is a MyLessonFragment
 * built from its position plus one. The title's settings action opens AllPdfActivity.
 */
package solleto.com.shenzhi.solleto.content.person.mylesson

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.mydownload.AllPdfActivity
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.widget.BaseTitle

/**
 * 我的课程页面
 * 提供学习中和已过期两个标签页面
 * 学习中 - 显示正在学习的课程
 * 已过期 - 显示已过期的课程
 */
class MyLessonActivity : BaseActivity() {
    
    override fun getLayoutId(): Int = R.layout.activity_my_lesson

    override fun initView() {
        findViewById<BaseTitle>(R.id.base_title).settingClick {
            // 设置按钮点击事件 - 进入PDF下载列表
            Intent(this, AllPdfActivity::class.java).let {
                startActivity(it)
            }
        }
        // 配置课程状态标签页面 - 学习中/已过期
        val tabLayout = findViewById<TabLayout>(R.id.tab_my_lesson)
        // Tab order must match pager positions: tab 0 maps to page 0 and tab 1 to page 1.
        tabLayout.addTab(tabLayout.newTab().setText("学习中"))
        tabLayout.addTab(tabLayout.newTab().setText("已过期"))
        val callback = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to the first page.
                findViewById<ViewPager2>(R.id.vp_my_lesson).currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        }
        tabLayout.addOnTabSelectedListener(callback)
        val viewPager = findViewById<ViewPager2>(R.id.vp_my_lesson)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 2
            // Position is shifted by one, so page 0 gets 1 and page 1 gets 2.
            override fun createFragment(position: Int): Fragment =
                MyLessonFragment.newInstance(position + 1)
        }
        // A limit of 2 keeps both pages created while either is shown.
        viewPager.setOffscreenPageLimit(2)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This is the reverse half of the sync: a swipe selects the tab at the new
                // position, which pairs with the tab listener above.
                findViewById<TabLayout>(R.id.tab_my_lesson).selectTab(findViewById<TabLayout>(R.id.tab_my_lesson).getTabAt(position))
            }
        })
    }

}
