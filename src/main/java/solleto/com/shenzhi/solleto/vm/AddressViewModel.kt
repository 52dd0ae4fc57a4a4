/*
 * Builds JSON request bodies for address-book calls and hands each call to superLaunch along with
 * the live data field that call targets. Every body carries the fixed "app" key. Fields from the
 * AddressRsp are added only when it is non-null, so a null argument sends just that key (plus
 * "parentid" for the area lookup). Adding, setting as default, deleting and editing all share
 * addOrEditAddressData, so observers of that field cannot tell which of these operations produced
 * a given update. Deletion and default changes are sent through the edit endpoint rather than
 * separate ones.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.AddressRepository
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class AddressViewModel : BaseViewModel<AddressRepository>() {

    val addressData = CommonLiveData<ArrayList<AddressRsp>>()

    val provinceData = CommonLiveData<ArrayList<ProvinceOrAreaRsp>>()

    val addOrEditAddressData = CommonLiveData<Any>()

    /**
     * Sends the address fields without an "id", unlike editAddress, and goes to the repository's
     * add call instead of the edit call.
     */
    fun addAddress(rsp: AddressRsp?) {
        val json = JSONObject().apply {
            put("app", "solleto")
            rsp?.let {
                put("name", rsp.name)
                put("mobile", rsp.mobile)
                put("province", rsp.province)
                put("city", rsp.city)
                put("area", rsp.area)
                put("address", rsp.address)
                // The server's "region" field is filled from area_text, not from the area value.
                put("region", rsp.area_text)
                put("default", rsp.default)
            }
        }
        superLaunch(addOrEditAddressData) {
            request {
                repository.addAddress(NetUtils.toBody(json))
            }
        }
    }

    /**
     * The isDefault argument, not rsp.default, supplies the "default" value, and it is sent only
     * when rsp is non-null.
     */
    fun defaultAddress(rsp: AddressRsp?,isDefault:Int) {
        val json = JSONObject().apply {
            put("app", "solleto")
            rsp?.let {
                put("id", rsp.id)
                put("default", isDefault)
            }
        }
        superLaunch(addOrEditAddressData) {
            request {
                repository.editAddress(NetUtils.toBody(json))
            }
        }
    }

    /**
     * Deletion is an edit call carrying the id and a "delete_time" value.
     */
    fun deleteAddress(rsp: AddressRsp?) {
        val json = JSONObject().apply {
            put("app", "solleto")
            rsp?.let {
                put("id", rsp.id)
                // delete_time is sent in seconds
                put("delete_time", System.currentTimeMillis()/1000)
            }
        }
        superLaunch(addOrEditAddressData) {
            request {
                repository.editAddress(NetUtils.toBody(json))
            }
        }
    }

    fun editAddress(rsp: AddressRsp?) {
        val json = JSONObject().apply {
            put("app", "solleto")
            rsp?.let {
                put("id", rsp.id)
                put("name", rsp.name)
                put("mobile", rsp.mobile)
                put("province", rsp.province)
                put("city", rsp.city)
                put("area", rsp.area)
                put("address", rsp.address)
                put("region", rsp.area_text)
                put("default", rsp.default)
            }
        }
        superLaunch(addOrEditAddressData) {
            request {
                repository.editAddress(NetUtils.toBody(json))
            }
        }
    }

    /**
     * The body holds only the "app" key, so the list is not filtered by any id.
     */
    fun getAddressList() {
        val json = JSONObject().apply {
            put("app", "solleto")
        }
        superLaunch(addressData) {
            request {
                repository.getAddressList(NetUtils.toBody(json))
            }
        }
    }

    /**
     * provinceId is sent as "parentid", and the result lands in provinceData.
     */
    fun getProvinceOrArea(provinceId: Int) {
        val json = JSONObject().apply {
            put("app", "solleto")
            put("parentid", provinceId)
        }
        superLaunch(provinceData) {
            request {
                repository.getAreaNew(NetUtils.toBody(json))
            }
        }
    }

}
