/*
 * Runs the VIP-center requests. Each public method packs its arguments into a JSONObject, turns it
 * into a request body with NetUtils.toBody, and hands superLaunch the target LiveData plus a
 * request block that calls the matching repository method. The methods share no state apart from
 * the four LiveData fields, so they can be called in any order.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.VipCenterRepository
import solleto.com.shenzhi.solleto.response.CouponRsp
import solleto.com.shenzhi.solleto.response.UserVipInfo
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Each call builds a fresh JSON body per request and delivers its result through its own LiveData
 * field. Every body except useCode's carries "app" set to "solleto".
 */
class VipCenterViewModel : BaseViewModel<VipCenterRepository>() {
    val vipInfoData = CommonLiveData<UserVipInfo>()
    /**
     * Typed as Any, so observers of purchase and code results get no typed payload.
     */
    val buyVipData = CommonLiveData<Any>()
    val couponData = CommonLiveData<CouponRsp>()
    val useCodeData = CommonLiveData<Any>()


    fun buyVip(id: Int, buyType: Int) {
        val json = JSONObject()
        json.put("id", id)
        json.put("buy_type", buyType)
        json.put("app", "solleto")
        // "number" is always sent as 0, whatever id or buyType is passed.
        json.put("number", 0)

        superLaunch(buyVipData) {
            request {
                repository.buyVip(NetUtils.toBody(json))
            }
        }
    }

    fun getUserVip() {
        val json = JSONObject()
        json.put("app", "solleto")


        superLaunch(vipInfoData) {
            request {
                repository.getUserVip(NetUtils.toBody(json))
            }
        }
    }



    fun getCouponList(status: Int, type: Int, page: Int) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("page", page)
        // The page size is fixed at 10, so callers choose only which page to fetch.
        json.put("limit", 10)
        json.put("status", status)
        json.put("type", type)




        superLaunch(couponData) {
            request {
                // Goes through getUseCouponList, and its result lands in couponData.
                repository.getUseCouponList(NetUtils.toBody(json))
            }
        }
    }

    fun useCode(code: String) {
        val json = JSONObject()
        json.put("code", code)


        superLaunch(useCodeData) {
            request {
                repository.useCode(NetUtils.toBody(json))
            }
        }
    }


}
