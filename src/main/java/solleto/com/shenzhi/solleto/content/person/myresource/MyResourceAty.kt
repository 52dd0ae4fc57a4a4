/*
 * Lists the user's electron resources and shows an empty placeholder when there are none. initView
 * binds a ResourceAdapter to the shared datas list, initData asks the view model to fetch and
 * shows a loading indicator, and dataObserver refills datas in place on each successful result
 * before hiding the loader and toggling between the empty view and the list.
 */
package solleto.com.shenzhi.solleto.content.person.myresource

import androidx.recyclerview.widget.LinearLayoutManager
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_my_resource.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmActivity
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.vm.InformationViewModel

class MyResourceAty : BaseActivity(), IMvvmActivity {


    @BindViewModel
    lateinit var vModel: InformationViewModel
    private var adapter: ResourceAdapter? = null
    /**
     * The adapter keeps a reference to this same list instance, so it is cleared and refilled
     * rather than reassigned; a new list here would leave the adapter showing the old contents.
     */
    private var datas: ArrayList<ElectronRsp.ElectronBean> = arrayListOf()


    override fun dataObserver() {
        vModel.mytronData.quickObserveSuccess {
            hideLoading()
            datas.clear()
            // A null result is treated as an empty list, which leads to the empty placeholder
            // below.
            datas.addAll(it ?: arrayListOf())
            adapter?.notifyDataSetChanged()
            if (datas.isNullOrEmpty()){
                ll_data_empty.visible()
                rv_my_resource.gone()
            }else{
                ll_data_empty.gone()
                rv_my_resource.visible()
            }
        }
    }

    override fun initData() {
        vModel.getMyElectronList()
        showLoading()
    }

    override fun initView() {
        adapter = ResourceAdapter(true, datas)
        rv_my_resource.adapter = adapter
        rv_my_resource.layoutManager = LinearLayoutManager(this)

    }

    override fun getLayoutId() = R.layout.activity_my_resource


}
