/*
 * Shows the user's exam records for one city, filtered by a category picked from a popup and a
 * sub-category picked from tabs. The path is: initData loads the categories, the wrongCateData
 * observer fills the popup list and the tabs, and examRecordData then replaces the record list.
 * Tapping a record loads its detail rows into that row's subs and expands it. updatePos links each
 * tap to its reply. Picking a new city returns through onActivityResult and starts the chain again
 * from the categories.
 */
package solleto.com.shenzhi.solleto.content.person.examrecord

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_my_exam_record.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.content.person.adapter.ExamRecordAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.SpinnerListPopupWindow
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.RecordItemRsp
import solleto.com.shenzhi.solleto.response.WrongViceRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.UserViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class MyExamRecordAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: UserViewModel

    /**
     * Created in initView around recordList.
     */
    private var adapter: ExamRecordAdapter<RecordItemRsp>? = null
    /**
     * Built on the first tap and then reused. It holds mainIdList by reference, so categories
     * loaded later by the observer show up without rebuilding it.
     */
    private var mainWindow: SpinnerListPopupWindow<WrongViceRsp>? = null
    /**
     * Index of the row whose detail request is pending. It is reset to -1 whenever the list is
     * replaced, so a late detail reply fails the indices check and is dropped. For example, a tap
     * on row 3 followed by a refresh leaves updatePos at -1, and row 3's reply is ignored.
     */
    private var updatePos: Int = 0
    /**
     * Stays 0 when no city is cached.
     */
    private var cityId: Int = 0
    /**
     * Sent with every record request; both ids stay 0 until the categories load.
     */
    internal var mainId: Int = 0
    internal var viceId: Int = 0
    /**
     * The adapter holds this same instance, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private val recordList: ArrayList<RecordItemRsp> = arrayListOf()
    private val mainIdList: ArrayList<WrongViceRsp> = arrayListOf()
    internal var curCate: WrongViceRsp = WrongViceRsp()

    override fun initView() {
        srl_record.setRefreshHeader(CommonHeader(this))
        srl_record.setOnRefreshListener {
            vModel.loadExamRecords(mainId, viceId)
            // The spinner stops after 2000 ms even with no reply; the list observer also stops it
            // sooner if a reply arrives first.
            srl_record.finishRefresh(2000)
        }
        adapter = ExamRecordAdapter(this, this.recordList) { pos, type ->
            updatePos = pos
            // Each type code picks a different detail load. Any other type only sets updatePos,
            // and no loading indicator is shown.
            when (type) {
                1 -> {
                    vModel.loadSpecialRecords(mainId, viceId)
                    showLoading()
                }
                2 -> {
                    vModel.loadRandomRecords(mainId, viceId)
                    showLoading()
                }
                // The type is passed through, so one call covers all three paper kinds.
                3, 6, 7 -> {
                    vModel.loadPaperRecords(type, mainId, viceId)
                    showLoading()
                }
                9 -> {
                    vModel.loadAffairsRecords(mainId, viceId)
                    showLoading()
                }
            }
        }
        rv_record.adapter = adapter
        rv_record.layoutManager = LinearLayoutManager(this)
        tv_type_name.setOnClick {
            if (mainWindow == null) {
                mainWindow =
                    SpinnerListPopupWindow(this, mainIdList, -1) { cate ->
                        curCate = cate
                        tv_type_name.text = curCate.name
                        // The listener is removed before the tabs are rebuilt and added back after
                        // them. Adding the first tab to an empty TabLayout selects it and notifies
                        // listeners, so this order keeps the first load down to the explicit call
                        // below.
                        tab_wrong.clearOnTabSelectedListeners()
                        tab_wrong.removeAllTabs()
                        for (item in curCate.children) {
                            tab_wrong.addTab(tab_wrong.newTab().setText(item.name))
                        }
                        tab_wrong.addOnTabSelectedListener(WrongTabListener(this@MyExamRecordAty))
                        // With no children there are no tabs to pick. The list is emptied, and
                        // mainId/viceId keep their previous values, which pull-to-refresh would
                        // still use.
                        if (curCate.children.isNullOrEmpty()) {
                            recordList.clear()
                            adapter?.notifyDataSetChanged()
                            return@SpinnerListPopupWindow
                        }
                        // The first sub-category matches the tab that adding it selected.
                        mainId = curCate.children[0].main_id
                        viceId = curCate.children[0].vice_id
                        vModel.loadExamRecords(mainId, viceId)
                        showLoading()
                    }
            }
            // The same click both opens and closes the popup.
            if (mainWindow != null && mainWindow!!.isShowing) {
                mainWindow?.dismiss()
            } else {
                mainWindow?.showAsDropDown(tv_type_name)
            }
        }
        tv_city.setOnClick {
            // Request code 24: city picker result is handled in onActivityResult
            startActivityForResult(Intent(this, ChooseCityActivity::class.java).apply {
                putExtra("justChangeCity", true)
            }, 24)
        }
    }

    override fun initData() {
        cityId = UserCache.lastCity?.id ?: 0
        tv_city.text = UserCache.lastCity?.shortname
        // The categories reply drives everything else: tabs, ids and then the record list.
        vModel.loadWrongCates(cityId)
        showLoading()
    }

    override fun dataObserver() {
        // Reloads with whatever ids are current; it does not reset the category or tab.
        LiveEventBus.get<String>("refresh_wrong_list").observe(this@MyExamRecordAty) {
            vModel.loadExamRecords(mainId, viceId)
        }
        vModel.wrongCateData.quickObserveSuccess { ret ->
            if (ret.isNullOrEmpty() || ret[0].children.isNullOrEmpty()) {
                ll_data.gone()
                ll_empty.visible()
                // Loading is hidden only here. In the other branch it stays up until
                // examRecordData replies.
                hideLoading()
            } else {
                ll_data.visible()
                ll_empty.gone()
                mainIdList.clear()
                mainIdList.addAll(ret)
                curCate = mainIdList[0]
                tab_wrong.clearOnTabSelectedListeners()
                tab_wrong.removeAllTabs()
                for (item in curCate.children) {
                    tab_wrong.addTab(tab_wrong.newTab().setText(item.name))
                }
                tab_wrong.addOnTabSelectedListener(WrongTabListener(this))
                tv_type_name.text = curCate.name
                mainId = curCate.children[0].main_id
                viceId = curCate.children[0].vice_id
                vModel.loadExamRecords(mainId, viceId)
            }
        }
        vModel.examRecordData.quickObserveSuccess { ret ->
            hideLoading()
            if (srl_record.isRefreshing) {
                srl_record.finishRefresh()
            }
            recordList.clear()
            recordList.addAll(ret ?: listOf())
            // The old index may not match the new rows, so any pending detail reply is discarded.
            updatePos = -1
            adapter?.notifyDataSetChanged()
        }
        vModel.specialRecordData.quickObserveSuccess { ret ->
            hideLoading()
            // Guards against a reply after the list changed or for an untracked tap.
            if (updatePos !in recordList.indices) return@quickObserveSuccess
            recordList[updatePos].subs = ret
            // Only one row is expanded at a time: every row is collapsed before the tapped one is
            // opened.
            for (bean in recordList) {
                bean.isExpand = false
            }
            recordList[updatePos].isExpand = true
            adapter?.notifyDataSetChanged()
        }
        vModel.randomRecordData.quickObserveSuccess { ret ->
            hideLoading()
            if (updatePos !in recordList.indices) return@quickObserveSuccess
            recordList[updatePos].subs = ret
            for (bean in recordList) {
                bean.isExpand = false
            }
            recordList[updatePos].isExpand = true
            adapter?.notifyDataSetChanged()
        }
        vModel.paperRecordData.quickObserveSuccess { ret ->
            hideLoading()
            if (updatePos !in recordList.indices) return@quickObserveSuccess
            recordList[updatePos].subs = ret
            for (bean in recordList) {
                bean.isExpand = false
            }
            recordList[updatePos].isExpand = true
            adapter?.notifyDataSetChanged()
        }
        vModel.affairsRecordData.quickObserveSuccess { ret ->
            hideLoading()
            if (updatePos !in recordList.indices) return@quickObserveSuccess
            recordList[updatePos].subs = ret
            for (bean in recordList) {
                bean.isExpand = false
            }
            recordList[updatePos].isExpand = true
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_exam_record
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            // The picker returns the area under "area". Its id replaces cityId and reloads the
            // categories, which then reload the records.
            data?.getSerializableExtra("area")?.let {
                val areaRsp = it as CityRsp.Area
                cityId = areaRsp.id
                tv_city.text = areaRsp.shortname
                vModel.loadWrongCates(cityId)
                showLoading()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
