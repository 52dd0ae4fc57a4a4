/*
 * A bottom-anchored dialog for choosing an area across three levels, where each deeper list is
 * fetched by the caller. Clicking an item stores the selector's tab state. If the item is not yet
 * at the last level, it calls requestData with the item id and shows a spinner. The caller must
 * then answer with setData, which fills the list, labels the current tab and moves to the next
 * one. Picking a level-3 item passes the stored province, the stored city and that item to
 * callBack, then dismisses. Re-selecting an earlier tab redisplays its cached list.
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp
import solleto.com.shenzhi.solleto.widget.adressselectorlib.AddressAreaSelector

class AddressDialog(context: Context, val areaModels1: ArrayList<ProvinceOrAreaRsp>, val requestData: (Int) -> Unit, val callBack: (ProvinceOrAreaRsp?, ProvinceOrAreaRsp?, ProvinceOrAreaRsp?) -> Unit) : Dialog(context, R.style.SelectDialogStyle) {

    private var addressSelector: AddressAreaSelector? = null
    private var tabs: ArrayList<AddressAreaSelector.Tab>? = null
    private var clickedView: View? = null
    private var line: AddressAreaSelector.Line? = null
    private var tabPosition: Int = 0
    private var curItemPosition: Int = 0
    private var province: ProvinceOrAreaRsp? = null
    private var city: ProvinceOrAreaRsp? = null
    private var progressBar: ProgressBar? = null
    private var areaModels2 = ArrayList<ProvinceOrAreaRsp>()
    private var areaModels3 = ArrayList<ProvinceOrAreaRsp>()
    private var maxLevel = 3

    /**
     * Must follow onItemClicked, since it relies on the stored tabs and clickedView. For example,
     * after clicking a level-1 item on tab 0, setData(2, list) caches the list as areaModels2,
     * gives tab 0 the item's name, moves to tab 1 and shows the "请选择" placeholder there.
     */
    fun setData(level: Int, areaModels: ArrayList<ProvinceOrAreaRsp>) {
        progressBar?.visibility = View.GONE
        addressSelector?.setCities(areaModels)
        when (level) {
            2 -> areaModels2 = areaModels
            3 -> areaModels3 = areaModels
        }
        // The clicked item is read back from the view's tag, so the tab label and tag match what
        // was picked.
        tabs!![tabPosition].text = (clickedView?.tag as ProvinceOrAreaRsp).areaname
        tabs!![tabPosition].tag = clickedView?.tag
        // On the last tab nothing advances; picking there completes through callBack instead.
        if (tabPosition < tabs!!.size - 1) {
            addressSelector?.setTabIndex(++tabPosition)
        addressSelector?.selectTab(tabPosition)
            line?.setIndex(tabPosition)
            tabs!![tabPosition].text = "请选择"
            tabs!![tabPosition].isSelected = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_area)
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        window.setWindowAnimations(R.style.dateDialog)
        progressBar = findViewById<View>(R.id.dialog_progress) as ProgressBar?
        addressSelector = findViewById<View>(R.id.dialog_select) as AddressAreaSelector?
        setCanceledOnTouchOutside(true)
        // One tab per level, so maxLevel also fixes the tab count.
        addressSelector?.setTabAmount(maxLevel)
        addressSelector?.setCities(areaModels1)
        addressSelector?.setOnItemClickListener { tabs, clickedView, line, city, tabPosition, curItemPosition ->
            onItemClicked(tabs, clickedView, line, city, tabPosition, curItemPosition)
        }
        addressSelector?.setOnTabSelectedListener(object : AddressAreaSelector.OnTabSelectedListener {
            override fun onTabReselected(addressSelector: AddressAreaSelector, tab: AddressAreaSelector.Tab) {

            }

            // Going back drops the lists of deeper levels, so stale children of a previous choice
            // cannot be shown again.
            override fun onTabSelected(addressSelector: AddressAreaSelector, tab: AddressAreaSelector.Tab) {
                when (tab.index) {
                    0 -> {
                        addressSelector.setCities(areaModels1)
                        areaModels2.clear()
                        areaModels3.clear()
                    }
                    1 -> {
                        addressSelector.setCities(areaModels2)
                        areaModels3.clear()
                    }
                    2 -> addressSelector.setCities(areaModels3)
                }
            }
        })
    }

    // Requests the next level until the last level is picked, then reports the selection
    private fun onItemClicked(tabs: ArrayList<AddressAreaSelector.Tab>, clickedView: View, line: AddressAreaSelector.Line, city: ProvinceOrAreaRsp, tabPosition: Int, curItemPosition: Int) {
        this.tabs = tabs
        this.clickedView = clickedView
        this.line = line
        this.tabPosition = tabPosition
        this.curItemPosition = curItemPosition
        // With maxLevel 3, levels 1 and 2 ask for children, and any other level finishes the
        // selection.
        if (city.level < maxLevel) {
            when (city.level) {
                1 -> province = city
                2 -> this.city = city

            }
            requestData.invoke(city.id)
            progressBar?.visibility = View.VISIBLE
        } else {
            callBack.invoke(province, this.city, city)
            dismiss()
        }
    }

}
