/*
 * Repository for the VIP center. Each suspend function passes its RequestBody to the method of the
 * same name on the service from ServiceFactory.create() and returns the BaseResponse it gives
 * back. It has a no-argument constructor, so it can be a BaseViewModel repository.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.CouponRsp
import solleto.com.shenzhi.solleto.response.UserVipInfo

class VipCenterRepository {
    suspend fun useCode(body:RequestBody): BaseResponse<Any> = ServiceFactory.create().useCode(body)
    suspend fun getUseCouponList(body:RequestBody): BaseResponse<CouponRsp> = ServiceFactory.create().getUseCouponList(body)
    suspend fun getUserVip(body:RequestBody): BaseResponse<UserVipInfo> = ServiceFactory.create().getUserVip(body)
    suspend fun buyVip(body:RequestBody): BaseResponse<Any> = ServiceFactory.create().buyVip(body)
}
