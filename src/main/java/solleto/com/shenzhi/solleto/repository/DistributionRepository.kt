/*
 * Forwards requests to the network service exposed by ServiceFactory.service: every suspend method
 * passes its RequestBody unchanged to the service method of the same name and returns that call's
 * BaseResponse as it is. The class has no fields, so it holds no shared state and its methods need
 * no particular call order. Callers build the request body themselves and read the response
 * wrapper.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.CheckStatusRsp
import solleto.com.shenzhi.solleto.response.CommissionRecordRsp
import solleto.com.shenzhi.solleto.response.CommissionTotalRsp
import solleto.com.shenzhi.solleto.response.CreateLinkRsp
import solleto.com.shenzhi.solleto.response.DistributionOrderDetailRsp
import solleto.com.shenzhi.solleto.response.LinkDetailOrderRsp
import solleto.com.shenzhi.solleto.response.OrderListRsp
import solleto.com.shenzhi.solleto.response.RankListRsp
import solleto.com.shenzhi.solleto.response.RestMoneyRsp
import solleto.com.shenzhi.solleto.response.ShareInfoRsp
import solleto.com.shenzhi.solleto.response.ShareLinkDetailRsp
import solleto.com.shenzhi.solleto.response.ShareUrlRsp
import solleto.com.shenzhi.solleto.response.ShareUserListItem

/**
 * Nothing here catches exceptions, so any exception thrown by a service call propagates out of the
 * suspend function to the calling coroutine.
 */
class DistributionRepository {

    suspend fun getShopShareStatus(body: RequestBody): BaseResponse<CheckStatusRsp> {
        return ServiceFactory.service.getShopShareStatus(body)
    }

    /**
     * The response is typed BaseResponse<Any>, so any payload arrives untyped and must be checked
     * or cast before use.
     */
    suspend fun applyDistribution(body: RequestBody): BaseResponse<Any> {
        return ServiceFactory.service.applyDistribution(body)
    }

    suspend fun getShopShareInfo(body: RequestBody): BaseResponse<ShareInfoRsp> {
        return ServiceFactory.service.getShopShareInfo(body)
    }

    suspend fun getShopShareOrderAll(body: RequestBody): BaseResponse<OrderListRsp> {
        return ServiceFactory.service.getShopShareOrderAll(body)
    }

    suspend fun getShopShareStatistics(body: RequestBody): BaseResponse<CommissionTotalRsp> {
        return ServiceFactory.service.getShopShareStatistics(body)
    }

    suspend fun getShopShareOrderList(body: RequestBody): BaseResponse<LinkDetailOrderRsp> {
        return ServiceFactory.service.getShopShareOrderList(body)
    }

    suspend fun getShopShareOrderDetail(body: RequestBody): BaseResponse<DistributionOrderDetailRsp> {
        return ServiceFactory.service.getShopShareOrderDetail(body)
    }

    suspend fun getShopShareRank(body: RequestBody): BaseResponse<RankListRsp> {
        return ServiceFactory.service.getShopShareRank(body)
    }

    /**
     * This method and the other ArrayList-typed ones hand callers a mutable list, which they can
     * change in place.
     */
    suspend fun getShopShareUrl(body: RequestBody): BaseResponse<ArrayList<ShareUrlRsp>> {
        return ServiceFactory.service.getShopShareUrl(body)
    }

    suspend fun searchShopShareUrl(body: RequestBody): BaseResponse<ArrayList<CreateLinkRsp>> {
        return ServiceFactory.service.searchShopShareUrl(body)
    }

    suspend fun getShopShareUrlDetail(body: RequestBody): BaseResponse<ShareLinkDetailRsp> {
        return ServiceFactory.service.getShopShareUrlDetail(body)
    }

    suspend fun getShopShareUserList(body: RequestBody): BaseResponse<ArrayList<ShareUserListItem>> {
        return ServiceFactory.service.getShopShareUserList(body)
    }

    suspend fun getShopShareRecord(body: RequestBody): BaseResponse<ArrayList<CommissionRecordRsp>> {
        return ServiceFactory.service.getShopShareRecord(body)
    }

    suspend fun getCommission(body: RequestBody): BaseResponse<RestMoneyRsp> {
        return ServiceFactory.service.getCommission(body)
    }

    /**
     * As with applyDistribution, the payload type is Any, so nothing typed comes back to the
     * caller.
     */
    suspend fun shareWithdrawal(body: RequestBody): BaseResponse<Any> {
        return ServiceFactory.service.shareWithdrawal(body)
    }

}
