/*
 * Builds a tabbed discovery screen: five custom-view tabs kept in step with a ViewPager2 of
 * FoundItemFragment pages, plus a city label and a search entry. Tab-to-pager and pager-to-tab
 * syncing each return early when the target is already current, so one switch is handled once and
 * posts "tab" on "tab_changed_found". The city label always comes from UserCache.lastCity. It is
 * refreshed and its id is posted on "city_changed_found" after returning from the city chooser, or
 * when the home or class channel delivers any value other than "found". After a city is chosen,
 * the fragment also posts "found" on both channels, and its own observers ignore that value.
 */
package solleto.com.shenzhi.solleto.content.found

import android.content.Intent
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.content.search.SearchActivity
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * 发现
 */
class FoundFragment : BaseFragment() {

    /**
     * Order and count drive the pager: index i creates FoundItemFragment.newInstance(i + 1), so
     * "考试动态" at index 2 gets 3.
     */
    private val titles = arrayListOf("招录公告", "职位筛选", "考试动态", "考试真题", "备考干货")

    override fun dataObserver() {
        // The value "found" is skipped because this fragment posts it itself in onActivityResult;
        // if lastCity is null, nothing changes.
        LiveEventBus.get<String>("tab_changed_from_home").observe(this) {
            if (it != "found") {
                UserCache.lastCity?.let { city ->
                    requireView().findViewById<TextView>(R.id.tv_city).text = city.shortname
                    LiveEventBus.get<Int>("city_changed_found").post(city.id)
                }
            }
        }
        // Same refresh as the home channel, driven by the class channel.
        LiveEventBus.get<String>("tab_changed_from_class").observe(this) {
            if (it != "found") {
                UserCache.lastCity?.let { city ->
                    requireView().findViewById<TextView>(R.id.tv_city).text = city.shortname
                    LiveEventBus.get<Int>("city_changed_found").post(city.id)
                }
            }
        }
    }

    override fun initView() {
        // Clearing first keeps a second initView run from doubling the tabs.
        requireView().findViewById<TabLayout>(R.id.tabs_found).removeAllTabs()
        titles.forEach { title ->
            val newTab = requireView().findViewById<TabLayout>(R.id.tabs_found)
                .newTab().setCustomView(R.layout.layout_for_tab)
            // The title goes on the custom view's tv_tab because the selection listener styles
            // that TextView, not the tab's own text.
            newTab.customView?.findViewById<TextView>(R.id.tv_tab)?.text = title
            requireView().findViewById<TabLayout>(R.id.tabs_found).addTab(newTab)
        }
        requireView().findViewById<ViewPager2>(R.id.vp_found).apply {
            adapter = object : FragmentStateAdapter(this@FoundFragment) {
                override fun getItemCount(): Int = titles.size
                override fun createFragment(position: Int): Fragment {
                    return FoundItemFragment.newInstance(position + 1)
                }
            }
            // With five pages and a limit of 4 on each side, every page stays created once it has
            // been built.
            offscreenPageLimit = 4
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val layout = requireView().findViewById<TabLayout>(R.id.tabs_found)
                    // When a tab tap caused this page change, the tab is already selected;
                    // returning here stops a second selectTab and a duplicate bus post.
                    if (layout.getTabAt(position)?.isSelected == true) return
                    // 翻页时同步选中对应的 tab
                    layout.selectTab(
                        layout.getTabAt(position)
                    )
                    LiveEventBus.get<String>("tab_changed_found").post("tab")
                }
            })
        }
        // 顶部
        requireView().findViewById<TabLayout>(R.id.tabs_found)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // 选中了 tab 的逻辑
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                        isSelected = true
                        setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.color_22242e
                            )
                        )
                        textSize = 18f
                        setTypeface(Typeface.DEFAULT_BOLD)
                    }
                    // 滚动到正确的位置
                    if (tab?.position == requireView().findViewById<ViewPager2>(R.id.vp_found).currentItem) {
                        return
                    }
                    requireView().findViewById<ViewPager2>(R.id.vp_found)
                        .setCurrentItem(tab?.position ?: 0, false)
                    LiveEventBus.get<String>("tab_changed_found").post("tab")
                }

                // 从选中的状态到未选中的状态的逻辑
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Reverts the selected styling: the grey color, 14sp and the normal typeface.
                    tab?.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                        isSelected = false
                        setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.color_3c3d41
                            )
                        )
                        textSize = 14f
                        typeface = (Typeface.DEFAULT)
                    }
                }

                // 重复选中了 tab 的逻辑
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // Only tab 0 is restyled on reselect because of the initial selectTab call
                    // below.
                    if (tab?.position == 0) {
                        tab.customView?.findViewById<TextView>(R.id.tv_tab)?.apply {
                            isSelected = true
                            setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.color_22242e
                                )
                            )
                            textSize = 18f
                            setTypeface(Typeface.DEFAULT_BOLD)
                        }
                    }
                }
            })
        // addTab already auto-selected tab 0 before this listener was attached, so this call
        // reaches onTabReselected rather than onTabSelected; that is how tab 0 gets its selected
        // style.
        requireView().findViewById<TabLayout>(R.id.tabs_found)
            .selectTab(requireView().findViewById<TabLayout>(R.id.tabs_found).getTabAt(0))
        // A null lastCity leaves the label empty.
        requireView().findViewById<TextView>(R.id.tv_city).text = UserCache.lastCity?.shortname
        requireView().findViewById<TextView>(R.id.tv_city).setOnClick {
            // Request code 100 is not checked in onActivityResult, and neither is resultCode.
            startActivityForResult(Intent(requireContext(), ChooseCityActivity::class.java), 100)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_go_search).setOnClick {
            val intent = Intent(context, SearchActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-null result intent triggers the refresh, but the city is read from
        // UserCache.lastCity, not from the intent's extras.
        data?.let {
            UserCache.lastCity?.let { city ->
                requireView().findViewById<TextView>(R.id.tv_city).text = city.shortname
                LiveEventBus.get<Int>("city_changed_found").post(city.id)
                // Both posts carry "found", so this fragment's own observers skip them and only
                // other listeners react.
                LiveEventBus.get<String>("tab_changed_from_home").post("found")
                LiveEventBus.get<String>("tab_changed_from_class").post("found")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_found

}
