/*
 * Shows the user's saved addresses and lets them be edited, deleted, set as default, or picked for
 * an order. initData asks AddressViewModel for the list, and the addressData observer copies the
 * result into addressList and redraws the adapter. Edit, default and delete actions from the
 * adapter go back to the view model. The list reloads after an add or edit succeeds or when the
 * "refresh_address_list" event fires.
 */
package solleto.com.shenzhi.solleto.content.address

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_address_list.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.AddressViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class AddressListActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: AddressViewModel

    private var addressAdapter: AddressAdapter? = null
    /**
     * The adapter holds this same list, so it must be changed in place, never reassigned.
     */
    private val addressList: ArrayList<AddressRsp> = arrayListOf()

    override fun getLayoutId() = R.layout.activity_address_list

    override fun initData() {
        vModel.getAddressList()
        showLoading()
    }

    override fun initView() {
        //获取Extra数据
        val fromOrder = intent.getBooleanExtra("fromOrder", false)

        srl_address.setRefreshHeader(CommonHeader(this))
        srl_address.setOnRefreshListener {
            vModel.getAddressList()
            // The argument closes the spinner even if the reload fails; a successful response
            // closes it sooner in dataObserver.
            srl_address.finishRefresh(2000)
        }
        addressAdapter = AddressAdapter(this, addressList)
            .onEdit {
                //编辑地址
                val pairs = arrayOf("address" to addressList[it])
                val intent = Intent(this@AddressListActivity, AddOrEditAddressAty::class.java)
                // 把参数写入 Intent
                IntentHelper.fillIntentArguments(intent, pairs)
                startActivity(intent)
            }
            .onToggleDefault {
                //设为默认地址
                vModel.defaultAddress(addressList[it], (addressList[it].default + 1) % 2)
            }
            .onDelete {
                //删除地址
                vModel.deleteAddress(addressList[it])
            }
            .onPick {
                //选择地址
                if (fromOrder) {
                    //返回选择的地址到订单页
                    val intent = Intent()
                    // The cast selects the Serializable overload of putExtra.
                    intent.putExtra("address", addressList[it] as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        rv_address.adapter = addressAdapter
        rv_address.layoutManager = LinearLayoutManager(this)

        //点击新增地址
        tv_add_address.setOnClick {
            startActivity(Intent(this, AddOrEditAddressAty::class.java))
        }
    }

    override fun dataObserver() {
        // Any post on this key reloads the whole list, whatever Long it carries.
        LiveEventBus.get<Long>("refresh_address_list").observe(this) {
            initData()
        }
        quickObserveSuccess(vModel.addOrEditAddressData) {
            initData()
        }

        quickObserveSuccess(vModel.addressData) {
            hideLoading()
            if (srl_address.isRefreshing)
                srl_address.finishRefresh()
            addressList.clear()
            // A null response empties the list.
            addressList.addAll(it ?: emptyList())

            addressAdapter?.notifyDataSetChanged()
        }
    }
}
