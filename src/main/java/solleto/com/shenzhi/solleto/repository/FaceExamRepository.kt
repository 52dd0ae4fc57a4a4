/*
 * Forwards face-exam list and detail requests to ServiceFactory.getServices(), each suspend method
 * passing its RequestBody through unchanged and returning the service result, with no state kept.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory

class FaceExamRepository {
    suspend fun getEloquenceList(body: RequestBody) = ServiceFactory.getServices().getEloquenceList(body)

    suspend fun getXiyanXiyuList(body: RequestBody) = ServiceFactory.getServices().getXiyanXiyuList(body)

    suspend fun getXiyanXiyuDetail(body: RequestBody) = ServiceFactory.getServices().getXiyanXiyuDetail(body)

    suspend fun getThinkGuideImgList(body: RequestBody) = ServiceFactory.getServices().getThinkGuideImgList(body)
}
