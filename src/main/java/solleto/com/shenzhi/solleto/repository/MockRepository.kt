package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.GaugeDetailRsp
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.response.MockDetailRsp
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.response.RankingRsp
import solleto.com.shenzhi.solleto.response.SignMockRsp

/**
 *<pre>
 * desc : 模考大赛接口仓库
 *</pre>
 */
class MockRepository {

    /**获取模考信息列表*/
    suspend fun getMockList(body: RequestBody): BaseResponse<ArrayList<MockRsp>> = ServiceFactory.service.getMockList(body)

    /**模考大赛报名*/
    suspend fun signMock(body: RequestBody): BaseResponse<SignMockRsp> = ServiceFactory.service.signMock(body)

    /**模考大赛具体信息*/
    suspend fun getMockDetail(body: RequestBody): BaseResponse<MockDetailRsp> = ServiceFactory.service.getMockDetail(body)

    /**获取满分拼手速信息列表*/
    suspend fun getGaugeList(body: RequestBody): BaseResponse<GaugeRsp> = ServiceFactory.service.getGaugeList(body)

    /**获取排行*/
    suspend fun getRanking(body: RequestBody): BaseResponse<ArrayList<RankingRsp>> = ServiceFactory.service.getRanking(body)

    /**获取满分拼手速历史信息列表*/
    suspend fun getGaugeHistory(body: RequestBody): BaseResponse<GaugeRsp> = ServiceFactory.service.getGaugeHistory(body)

    /**满分拼手速报名*/
    suspend fun signGauge(body: RequestBody): BaseResponse<SignMockRsp> = ServiceFactory.service.signGauge(body)

    /**满分拼手速具体信息*/
    suspend fun getGaugeDetail(body: RequestBody): BaseResponse<GaugeDetailRsp> = ServiceFactory.service.getGaugeDetail(body)

}
