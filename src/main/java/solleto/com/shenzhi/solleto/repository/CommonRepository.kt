/*
 * Upload and app-update calls on ServiceFactory.service, where each suspend method forwards its
 * RequestBody unchanged and returns the service's BaseResponse without handling errors.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.AppUpdateRsp

class CommonRepository {
    suspend fun uploadFile(body: RequestBody): BaseResponse<String> {
        return ServiceFactory.service.uploadFile(body)
    }

    /**
     * Multi-file variant whose result is a list of strings rather than the single string of
     * uploadFile.
     */
    suspend fun uploadFiles(body: RequestBody): BaseResponse<ArrayList<String>> {
        return ServiceFactory.service.uploadFiles(body)
    }

    suspend fun getAppUpdateConfig(body: RequestBody):BaseResponse<AppUpdateRsp>{
        return ServiceFactory.service.getAppUpdateConfig(body)
    }
}
