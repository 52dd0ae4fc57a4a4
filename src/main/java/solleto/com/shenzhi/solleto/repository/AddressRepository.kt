/*
 * Stateless address layer: each suspend method passes its RequestBody unchanged to the same-named
 * call on ServiceFactory.service and returns that BaseResponse as is, with no caching or error
 * handling.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp

class AddressRepository {
    /**
     * No exception is caught here, so a failed call is thrown into the calling coroutine.
     */
    suspend fun addAddress(param: RequestBody): BaseResponse<Any> {
        return ServiceFactory.service.addAddress(param)
    }

    suspend fun editAddress(param: RequestBody): BaseResponse<Any> {
        return ServiceFactory.service.editAddress(param)
    }

    suspend fun getAddressList(param: RequestBody): BaseResponse<ArrayList<AddressRsp>> {
        return ServiceFactory.service.getAddressList(param)
    }

    suspend fun getAreaNew(param: RequestBody): BaseResponse<ArrayList<ProvinceOrAreaRsp>> {
        return ServiceFactory.service.getAreaNew(param)
    }


}
