package solleto.com.shenzhi.solleto.widget.adressselectorlib

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp

/**
 * Level-by-level area picker: a row of tabs (province, city, district…), a line under the current
 * tab and the list of the current level. A tap on an area reports it with the tabs, the line and
 * the current tab index; the caller loads the next level and moves on with setTabIndex/selectTab.
 */
class AddressAreaSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val selectedColor = Color.parseColor("#3C7BFC")
    private val normalColor = Color.parseColor("#333333")
    private val tabs = ArrayList<Tab>()
    private val tabLayout = LinearLayout(context)
    private val line = Line(context)
    private val cities = ArrayList<ProvinceOrAreaRsp>()
    private val list = RecyclerView(context)
    private var tabIndex = 0
    private var itemClickListener: OnAreaItemClickListener? = null
    private var tabSelectedListener: OnTabSelectedListener? = null

    init {
        orientation = VERTICAL
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, dp(44)))
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, dp(2)))
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = CityAdapter()
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        setTabAmount(3)
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /** Builds [amount] tabs; the first reads 请选择 and is selected. */
    fun setTabAmount(amount: Int) {
        tabs.clear()
        tabLayout.removeAllViews()
        for (i in 0 until amount) {
            val tab = Tab(context, i)
            tab.setOnClickListener { onTabClick(tab) }
            tabs.add(tab)
            tabLayout.addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        line.count = amount
        tabIndex = 0
        tabs.firstOrNull()?.let { it.text = "请选择"; it.isSelected = true }
        line.setIndex(0)
    }

    fun setCities(list: List<ProvinceOrAreaRsp>) {
        cities.clear()
        cities.addAll(list)
        this.list.adapter?.notifyDataSetChanged()
        this.list.scrollToPosition(0)
    }

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    /** Marks tab [index] as the current one, clears the tabs after it and moves the line. */
    fun selectTab(index: Int) {
        tabs.forEach {
            it.isSelected = it.index == index
            if (it.index > index) it.text = ""
        }
        line.setIndex(index)
    }

    fun setOnItemClickListener(listener: OnAreaItemClickListener) {
        itemClickListener = listener
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        tabSelectedListener = listener
    }

    private fun onTabClick(tab: Tab) {
        // Only a tab that has been reached (has a label) can be chosen.
        if (tab.text.isNullOrEmpty()) return
        if (tab.index == tabIndex) {
            tabSelectedListener?.onTabReselected(this, tab)
            return
        }
        tabIndex = tab.index
        selectTab(tab.index)
        tab.text = "请选择"
        tabSelectedListener?.onTabSelected(this, tab)
    }

    /** One tab of the row; [index] is its level (0-based). */
    class Tab(context: Context, val index: Int) : androidx.appcompat.widget.AppCompatTextView(context) {
        init {
            gravity = Gravity.CENTER
            textSize = 15f
        }

        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            setTextColor(Color.parseColor(if (selected) "#3C7BFC" else "#333333"))
        }
    }

    /** The indicator under the tabs: a bar one tab wide at [setIndex]'s tab. */
    class Line(context: Context) : View(context) {
        var count = 1
        private var index = 0
        private val paint = android.graphics.Paint().apply { color = Color.parseColor("#3C7BFC") }

        fun setIndex(index: Int) {
            this.index = index
            invalidate()
        }

        override fun onDraw(canvas: android.graphics.Canvas) {
            val w = width.toFloat() / count.coerceAtLeast(1)
            canvas.drawRect(index * w, 0f, (index + 1) * w, height.toFloat(), paint)
        }
    }

    interface OnTabSelectedListener {
        fun onTabSelected(addressSelector: AddressAreaSelector, tab: Tab)
        fun onTabReselected(addressSelector: AddressAreaSelector, tab: Tab)
    }

    private inner class CityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val tv = TextView(parent.context)
            tv.layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, dp(44))
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.setPadding(dp(16), 0, dp(16), 0)
            tv.setTextColor(normalColor)
            return object : RecyclerView.ViewHolder(tv) {}
        }

        override fun getItemCount() = cities.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val city = cities[position]
            val tv = holder.itemView as TextView
            tv.text = city.areaname
            tv.tag = city
            tv.setTextColor(if (tabs.getOrNull(tabIndex)?.tag == city) selectedColor else normalColor)
            tv.setOnClickListener {
                itemClickListener?.onItemClick(tabs, it, line, city, tabIndex, holder.adapterPosition)
            }
        }
    }
}
