/*
 * Sends mock and gauge requests for the view layer. Each public method builds a small JSON object,
 * turns it into a request body with the media type from NetUtils, and passes a repository call to
 * superLaunch together with the CommonLiveData field that matches that request. No method calls
 * another, so they can be used in any order. Fields are shared only by a call and the field it
 * feeds.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList

import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.MockRepository
import solleto.com.shenzhi.solleto.response.GaugeDetailRsp
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.response.MockDetailRsp
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.response.RankingRsp
import solleto.com.shenzhi.solleto.response.SignMockRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class MockViewModel : BaseViewModel<MockRepository>() {
    /**
     * Holds one page of mock list results, fed by getMockList.
     */
    val mockListData = CommonLiveData<ArrayList<MockRsp>>()
    val mockDetailData = CommonLiveData<MockDetailRsp>()
    val signMockData = CommonLiveData<SignMockRsp>()
    val rankingData = CommonLiveData<ArrayList<RankingRsp>>()
    /**
     * Gauge list and gauge history both carry GaugeRsp but use separate fields, so one result
     * never overwrites the other.
     */
    val gaugeListData = CommonLiveData<GaugeRsp>()
    val gaugeHistoryData = CommonLiveData<GaugeRsp>()
    val gaugeDetailData = CommonLiveData<GaugeDetailRsp>()
    var signGaugeData = CommonLiveData<SignMockRsp>()
    /**
     * The page size is fixed at 10 in the body, so the caller only moves the page number forward.
     */
    fun getMockList(
        cityId : Int,
        mainId : Int,
        page : Int
    ) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("city_id", cityId)
        json.put("main_id", mainId)
        json.put("page", page)
        json.put("limit", 10)
        // The body is built before launching, so the block passed to superLaunch only reads the
        // finished body.
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(mockListData) {
            request {
                repository.getMockList(body)
            }
        }
    }
    fun getMockDetail(
        id : Int
    ) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("id", id)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(mockDetailData) {
            request {
                repository.getMockDetail(body)
            }
        }
    }
    fun signMock(
        id : Int
    ) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("id", id)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(signMockData) {
            request {
                repository.signMock(body)
            }
        }
    }
    /**
     * resultId goes out as a string under "id", while the other methods send an Int id.
     */
    fun getRanking(
        resultId : String,
        subId : Int,
        type : Int,
        page : Int,
        isPosition : Boolean = false
    ) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("id", resultId)
        // The default isPosition = false means subId is ignored unless the caller passes true. For
        // example, getRanking("r1", 5, 2, 1) sends app, id "r1", type 2, page 1 and limit 10, with
        // no sub_id key.
        if (isPosition) {
            json.put("sub_id", subId)
        }
        json.put("type", type)
        json.put("page", page)
        json.put("limit", 10)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(rankingData) {
            request {
                repository.getRanking(body)
            }
        }
    }
    /**
     * Builds the same body as getMockList, but sends it to a different repository call and fills
     * gaugeListData.
     */
    fun getGaugeList(
        cityId : Int,
        mainId : Int,
        page : Int
    ) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("city_id", cityId)
        json.put("main_id", mainId)
        json.put("page", page)
        json.put("limit", 10)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(gaugeListData) {
            request {
                repository.getGaugeList(body)
            }
        }
    }
    fun getGaugeHistory(
        page : Int
    ) {
        // Unlike most requests here, this body has no "app" key and carries only paging values.
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 10)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(gaugeHistoryData) {
            request {
                repository.getGaugeHistory(body)
            }
        }
    }
    fun getGaugeDetail(
        id : Int
    ) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("id", id)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(gaugeDetailData) {
            request {
                repository.getGaugeDetail(body)
            }
        }
    }
    fun signGauge(
        id : Int
    ) {
        // This body has only "id", with no "app" key, while signMock adds both keys.
        val json = JSONObject()
        json.put("id", id)
        val body = json.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(signGaugeData) {
            request {
                repository.signGauge(body)
            }
        }
    }
}
