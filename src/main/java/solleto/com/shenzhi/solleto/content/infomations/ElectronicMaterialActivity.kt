/*
 * Shows a paged list of electronic materials, filtered by city id, category id and a search name.
 * A change to any filter, or a pull-to-refresh, sets page to 1 and calls infoModel.getElectronNew
 * with the current filters. Load-more raises page by one instead. Results come back through the
 * electronData observer, which clears the shared infoList on page 1 and appends on later pages. It
 * then switches load-more, the empty view and tv_show_all by result size. The filters start from
 * UserCache in initData and change through the category and city pickers (request codes 23 and
 * 24).
 */
package solleto.com.shenzhi.solleto.content.infomations

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_electronic_material.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.content.home.ChooseExamActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.content.person.myresource.MyResourceAty
import solleto.com.shenzhi.solleto.content.person.myresource.ResourceAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.GapFillWindow
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.InformationViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class ElectronicMaterialActivity : BaseActivity() {

    /**
     * Stays 0 when UserCache holds no last city; cateId works the same way.
     */
    private var cityId: Int = 0
    private var cateId: Int = 0
    private var infoAdapter: ResourceAdapter? = null
    private var searchWindow: GapFillWindow? = null
    private var searchName: String = ""
    /**
     * The observer reads page to choose between clearing and appending, so every request must set
     * page first.
     */
    private var page: Int = 1
    /**
     * The adapter holds this same list, so it is only changed in place and never reassigned.
     */
    private val infoList: MutableList<ElectronRsp.ElectronBean> = ArrayList()

    @BindViewModel
    lateinit var infoModel: InformationViewModel

    override fun getLayoutId(): Int = R.layout.activity_electronic_material

    override fun initView() {
        iv_title_back.setOnClick {
            onBackPressed()
        }
        tv_cate.setOnClick {
            // Request code 23 is matched in onActivityResult to read the chosen category.
            startActivityForResult(Intent(this, ChooseExamActivity::class.java).apply {
                putExtra("isFromOther", true)
            }, 23)
        }
        tv_city.setOnClick {
            // Request code 24 is matched in onActivityResult to read the chosen area.
            startActivityForResult(Intent(this, ChooseCityActivity::class.java).apply {
                putExtra("justChangeCity", true)
            }, 24)
        }

        tv_search_infos.setOnClick {
            searchWindow = GapFillWindow(this, searchName, 1) {
                // Confirming unchanged text sends no request and keeps the current list.
                if (it == searchName) {
                    return@GapFillWindow
                }
                searchName = it
                if (searchName.isEmpty()) {
                    ll_filter_name.gone()
                } else {
                    ll_filter_name.visible()
                    tv_filter_name.text = searchName
                }
                // A new search starts at the first page, so the observer replaces the list instead
                // of appending.
                page = 1
                infoModel.getElectronNew(cityId, cateId, searchName, page)
                showLoading()
            }

            searchWindow?.setOnDismissListener {
                this.tv_search_infos.postDelayed(
                    {
                        KeyboardUtils.hideSoftInput(this.tv_search_infos)
                    }, 100)
            }
            searchWindow?.showAtLocation(tv_search_infos, Gravity.BOTTOM, 0, 0)
            // Opens the keyboard right after the window is shown, so typing can begin at once.
            KeyboardUtils.showSoftInput(tv_search_infos)
        }

        iv_user_infos.setOnClick {
            if (UserCache.isLogin()) {
                startActivity(Intent(this, MyResourceAty::class.java))
            } else {
                ToastUtil.show(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        srl_ele_infos.setRefreshHeader(CommonHeader(this))
        srl_ele_infos.setRefreshFooter(ClassicsFooter(this))
        srl_ele_infos.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                infoModel.getElectronNew(cityId, cateId, searchName, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page is raised before the call, so the observer sees a page above 1 and appends.
                page++
                infoModel.getElectronNew(cityId, cateId, searchName, page)
            }
        })

        infoAdapter = ResourceAdapter(false, infoList)
        rv_infos.adapter = infoAdapter
        rv_infos.layoutManager = LinearLayoutManager(this)
        ll_data_empty.also {
            val lp = it.layoutParams
            // 按屏幕高度计算空数据布局的高度
            lp.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(44f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            it.layoutParams = lp
        }
    }

    override fun dataObserver() {
        // Any value posted on "go_order_list" closes this screen.
        LiveEventBus.get<String>("go_order_list").observe(this, Observer {
            finish()
        })

        quickObserveSuccess(infoModel.electronData) { rsp ->
            hideLoading()
            ll_data_empty.gone()
            tv_show_all.gone()
            // On page 1 the old rows are dropped, and an empty first page shows the empty view and
            // disables load-more.
            if (page == 1) {
                infoList.clear()
                if (srl_ele_infos.isRefreshing) srl_ele_infos.finishRefresh()
                if (rsp?.list.isNullOrEmpty()) {
                    ll_data_empty.visible()
                    srl_ele_infos.setEnableLoadMore(false)
                }
            } else {
                srl_ele_infos.finishLoadMore()
            }


            // An empty later page leaves the loaded rows shown, marks the end with tv_show_all and
            // stops load-more.
            if (rsp?.list.isNullOrEmpty()) {
                if (infoList.isEmpty()) ll_data_empty.visible()
                else {
                    srl_ele_infos.setEnableLoadMore(false)
                    tv_show_all.visible()
                }
            } else if (rsp?.list!!.size < 10) {
                srl_ele_infos.setEnableLoadMore(false)
                tv_show_all.visible()
            } else {
                // Ten or more rows turn load-more back on, which an earlier short or empty result
                // may have turned off.
                srl_ele_infos.setEnableLoadMore(true)
            }

            // A null list adds nothing, so the rows kept from earlier pages stay in place.
            infoList.addAll(rsp?.list ?: emptyList())
            infoAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        // The label follows the cached category and may be null when none is cached.
        tv_cate.text = UserCache.lastCate?.name
        cityId = UserCache.lastCity?.id ?: 0
        cateId = UserCache.lastCate?.id ?: 0
        // The first load uses page 1 from the field's initial value.
        infoModel.getElectronNew(cityId, cateId, searchName, page)
        showLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            data?.let {
                // The category screen returns the chosen item as the serializable "cate" extra.
                val cate = it.getSerializableExtra("cate") as CateRsp
                cateId = cate.id
                tv_cate.text = cate.name
                page = 1
                infoModel.getElectronNew(cityId, cateId, searchName, page)
                showLoading()
            }

        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            data?.let {
                // The nullable cast lets a missing area leave the city filter and label unchanged.
                val area = it.getSerializableExtra("area") as CityRsp.Area?

                area?.let {
                    cityId = it.id
                    tv_city.text = it.shortname
                    page = 1
                    infoModel.getElectronNew(cityId, cateId, searchName, page)
                    showLoading()
                }

            }
        }
        // The parent handler runs after this screen's own request codes are handled.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
