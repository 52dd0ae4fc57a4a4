/*
 * Thin suspend wrappers over the shared network service. Each passes the prepared request body
 * through and returns the server's wrapped list unchanged, so callers run them in a coroutine and
 * examine the response themselves.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.CurAffairsCateRsp
import solleto.com.shenzhi.solleto.response.CurAffairsPaperRsp

/**
 * Current-affairs quizzes: the papers of a type and the category list.
 */
class CurAffairsRepository {
    suspend fun papers(body: RequestBody): BaseResponse<ArrayList<CurAffairsPaperRsp>> =
        ServiceFactory.service.getCurAffairsPaperList(body)

    suspend fun cateList(body: RequestBody): BaseResponse<ArrayList<CurAffairsCateRsp>> =
        ServiceFactory.service.getCurAffairsCateList(body)
}
