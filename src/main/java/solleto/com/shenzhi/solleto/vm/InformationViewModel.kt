/*
 * Sends the information-screen network requests and publishes their results through observable
 * fields. Each public method builds a JSON body, then passes superLaunch a target live-data field
 * and a request block that calls the matching repository method. Callers observe the field paired
 * with the method they invoke. The repository is force-unwrapped inside each block, so it must be
 * set before any request runs.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList

import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.InformationRepository
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.response.ResourceDetailRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class InformationViewModel : BaseViewModel<InformationRepository>() {
    /**
     * Receives the paged listing results from getElectronNew; mytronData, tronDetailData,
     * freeAddData and shareData pair in the same way with the other four methods.
     */
    val electronData: CommonLiveData<ElectronRsp> = CommonLiveData<ElectronRsp>()
    val mytronData: CommonLiveData<ArrayList<ElectronRsp.ElectronBean>> =
        CommonLiveData<ArrayList<ElectronRsp.ElectronBean>>()
    val tronDetailData: CommonLiveData<ResourceDetailRsp> = CommonLiveData<ResourceDetailRsp>()
    val freeAddData: CommonLiveData<Any> = CommonLiveData<Any>()
    val shareData: CommonLiveData<ShareDetailRsp> = CommonLiveData<ShareDetailRsp>()


    fun addMyElectron(id: Int) {
        var json: JSONObject = JSONObject()
        json.put("id", id)
        superLaunch<Any>(freeAddData, {
            request {
                repository!!.addMyElectron(NetUtils.toBody(json)!!)
            }
        })
    }

    fun getElectronDetail(id: Int) {
        var json: JSONObject = JSONObject()
        json.put("id", id)
        superLaunch<ResourceDetailRsp>(tronDetailData, {
            request {
                // Encodes the body directly with the shared media type, whereas the other methods
                // use NetUtils.toBody and force-unwrap its result.
                var rb = json.toString().toRequestBody(
                    NetUtils.getMediaType()
                )
                repository!!.getElectronDetail(rb)
            }
        })
    }

    fun getElectronNew(cityId: Int, cateId: Int, name: String, page: Int) {
        var json: JSONObject = JSONObject()
        json.put("province_id", cityId)
        json.put("main_id", cateId)

        // The name is added as a filter only when it is non-empty; for example, cityId 3, cateId
        // 5, name "" and page 2 give {"province_id":3,"main_id":5,"page":2,"limit":10}.
        if (name.length > 0) {
            json.put("name", name)
        }
        json.put("page", page)
        json.put("limit",10)

        superLaunch<ElectronRsp>(electronData, {
            request {
                var rb = json.toString().toRequestBody(
                    NetUtils.getMediaType()
                )
                repository!!.getElectronNew(rb)
            }
        })
    }


    fun getMyElectronList() {
        superLaunch<ArrayList<ElectronRsp.ElectronBean>>(mytronData, {
            request {
                // This request takes no parameters, so an empty JSON object is sent.
                repository!!.getMyElectronNew(NetUtils.toBody(JSONObject())!!)
            }
        })
    }

    fun getShareLink(id: Int, shopType: Int, type: Int) {
        var json: JSONObject = JSONObject()
        json.put("app", "solleto")
        json.put("path", "")
        json.put("id", id)
        json.put("shop_type", shopType)
        json.put("type", type)

        superLaunch<ShareDetailRsp>(shareData, {
            request {
                repository!!.getShareLink(NetUtils.toBody(json)!!)
            }
        })
    }


}
