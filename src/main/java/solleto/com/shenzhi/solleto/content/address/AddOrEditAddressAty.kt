/*
 * Runs a form that either edits an AddressRsp passed in the intent under "address" or builds a new
 * one, then submits it through AddressViewModel. The area is picked in stages. The first tap loads
 * the top-level list with parent id 0, and its result fills provinceList and opens AddressDialog.
 * Each pick in the dialog sets curParentId and requests that item's children, which dataObserver
 * hands back to the open dialog. The dialog's final callback writes the ids and area text into
 * addressData. A successful save posts a refresh event and closes the screen.
 */
package solleto.com.shenzhi.solleto.content.address

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_add_or_edit_address.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.dialog.AddressDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.AddressViewModel

class AddOrEditAddressAty : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_add_or_edit_address
    @BindViewModel
    lateinit var vModel: AddressViewModel
    private var addressData: AddressRsp? = null
    private var selectDialog: AddressDialog?=null
    /**
     * Zero marks a top-level request, and dataObserver uses it to decide whether results go into
     * provinceList or to the open dialog.
     */
    private var curParentId: Int = 0

    /**
     * Set only when the intent carried an address; it chooses editAddress or addAddress and the
     * success toast wording.
     */
    private var isEdit: Boolean = false

    private val provinceList = arrayListOf<ProvinceOrAreaRsp>()

    override fun initView() {
        this.addressData = intent.getSerializableExtra("address") as AddressRsp?
        this.addressData?.let {
            isEdit = true
            et_name.setText(it.name)
            et_phone.setText(it.mobile)
            tv_show_area.text = it.area_text
            et_detail_address.setText(it.address)
            switch_set_default.isChecked = it.default == 1
        }?: run {
            this.addressData = AddressRsp()
        }

        rl_choose_area.setOnClick {
            // An empty list means the top level is not loaded yet, so the dialog opens later from
            // the observer instead of here.
            if (provinceList.isEmpty()) {
                vModel.getProvinceOrArea(curParentId)
            } else {
                showDialog()
            }
        }

        switch_set_default.setOnCheckedChangeListener{
                // Stored as 1 or 0, the same encoding read back when prefilling the switch.
                _, isChecked -> addressData?.default = if (isChecked) 1 else 0
        }

        tv_save_address.setOnClick {
            if (et_name.text.isNullOrEmpty()){
                ToastUtil.toast(this, "请输入收货人姓名")
                return@setOnClick
            }
            if (et_phone.text.isNullOrEmpty()){
                ToastUtil.toast(this, "请输入收货人电话")
                return@setOnClick
            }
            // Checks the province id, which only the dialog's final callback or a prefilled
            // address sets, not the visible area text.
            if (addressData?.province.isNullOrEmpty()){
                ToastUtil.toast(this, "请选择省市区")
                return@setOnClick
            }
            if (et_detail_address.text.isNullOrEmpty()){
                ToastUtil.toast(this, "请输入详细地址")
                return@setOnClick
            }
            // Text fields are copied only after every check passes; the area fields were already
            // written by the dialog.
            addressData?.name = et_name.text.toString()
            addressData?.mobile = et_phone.text.toString()
            addressData?.address = et_detail_address.text.toString()
            if (isEdit) {
                vModel.editAddress(addressData)
            } else {
                vModel.addAddress(addressData)
            }

        }
    }

    private fun showDialog() {
        selectDialog = AddressDialog(this, provinceList, {
            curParentId = it
            vModel.getProvinceOrArea(curParentId)
        }) { p: ProvinceOrAreaRsp?, c: ProvinceOrAreaRsp?, a: ProvinceOrAreaRsp? ->
            curParentId = 0
            selectDialog = null
            addressData?.province = p?.id.toString()
            addressData?.city = c?.id.toString()
            addressData?.area = a?.id.toString()
            tv_show_area.text = "${p?.areaname}${c?.areaname}${a?.areaname}"
            addressData?.area_text = tv_show_area.text.toString()
        }.apply {
            show()
        }
    }

    override fun dataObserver() {
        quickObserveSuccess(vModel.provinceData){
            // A null or empty response is dropped, so neither the cache nor the dialog changes.
            if (it.isNullOrEmpty()){
                return@quickObserveSuccess
            }
            // For example, after the first tap with curParentId 0 the list is cached and shown.
            // After picking an item with id 5, its children arrive and go to the dialog at the
            // first child's level.
            if (curParentId == 0) {
                provinceList.addAll(it)
                showDialog()
            }else{
                selectDialog?.setData(it[0].level, it)
            }
        }

        quickObserveSuccess(vModel.addOrEditAddressData){
            ToastUtil.toast(this, "${if (isEdit) "修改" else "添加"}成功~")
            LiveEventBus.get<Long>("refresh_address_list").post(System.currentTimeMillis())
            finish()
        }
    }


}
