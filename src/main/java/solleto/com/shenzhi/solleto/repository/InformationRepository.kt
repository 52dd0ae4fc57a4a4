/*
 * Each suspend method forwards its RequestBody to the same-named method on ServiceFactory.service
 * and returns the BaseResponse unchanged, with no state and no error handling of its own.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.response.ResourceDetailRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp

class InformationRepository {

    suspend fun getElectronNew(body: RequestBody): BaseResponse<ElectronRsp> = ServiceFactory.service.getElectronNew(body)

    /**
     * Declares Any data, so only the envelope tells the caller how the call went.
     */
    suspend fun addMyElectron(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.addMyElectron(body)

    suspend fun getElectronDetail(body: RequestBody): BaseResponse<ResourceDetailRsp> = ServiceFactory.service.getElectronDetail(body)

    suspend fun getShareLink(body: RequestBody): BaseResponse<ShareDetailRsp> = ServiceFactory.service.getShareLink(body)

    /**
     * Unlike getElectronNew, the payload is a list of ElectronRsp.ElectronBean items rather than
     * an ElectronRsp.
     */
    suspend fun getMyElectronNew(body: RequestBody): BaseResponse<ArrayList<ElectronRsp.ElectronBean>> = ServiceFactory.service.getMyElectronNew(body)
}
