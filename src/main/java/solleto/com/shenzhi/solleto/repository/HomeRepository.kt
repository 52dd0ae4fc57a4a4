/*
 * Wraps one group of remote calls: each suspend method passes the caller's RequestBody unchanged
 * to the method of the same name on ServiceFactory.service and returns that call's BaseResponse as
 * is. The class keeps no state, so calls need no set order and any instance serves as well as
 * another; building the body and reading the envelope are left to the caller. Nothing is caught
 * here, so any exception thrown by the service call reaches the coroutine that made the request.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.ChapterRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.response.PieceRsp
import solleto.com.shenzhi.solleto.response.PositionDetailRsp
import solleto.com.shenzhi.solleto.response.PositionRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.response.SubjectDetailRsp

class HomeRepository {
    suspend fun homeCateBanner(body: RequestBody): BaseResponse<HomeRsp> = ServiceFactory.service.homeCateBanner(body)

    suspend fun getArticles(body: RequestBody): BaseResponse<ArticleRsp> = ServiceFactory.service.getArticles(body)

    /**
     * This call and the next three declare an ArrayList payload, so the caller gets every item in
     * one envelope; the other calls in this class declare a single object.
     */
    suspend fun getChapterData(body: RequestBody): BaseResponse<ArrayList<ChapterRsp>> = ServiceFactory.service.getChapterData(body)

    suspend fun getMainCate(body: RequestBody): BaseResponse<ArrayList<CateRsp>> = ServiceFactory.service.getMainCate(body)

    suspend fun getViceCate(body: RequestBody): BaseResponse<ArrayList<SubCateRsp>> = ServiceFactory.service.getViceCate(body)

    suspend fun getPieceData(body: RequestBody): BaseResponse<ArrayList<PieceRsp>> = ServiceFactory.service.getPieceData(body)

    /**
     * Declares ShareDetailRsp, the same payload type that InformationRepository.getShareLink
     * returns.
     */
    suspend fun getShareDetailData(body: RequestBody): BaseResponse<ShareDetailRsp> = ServiceFactory.service.getShareDetailData(body)

    suspend fun getPositions(body: RequestBody): BaseResponse<PositionRsp> = ServiceFactory.service.getPositions(body)

    suspend fun getCities(body: RequestBody): BaseResponse<CityRsp> = ServiceFactory.service.getCities(body)

    suspend fun getPositionDetail(body: RequestBody): BaseResponse<PositionDetailRsp> = ServiceFactory.service.getPositionDetail(body)

    suspend fun getArticleDetail(body: RequestBody): BaseResponse<ArticleDetailRsp> = ServiceFactory.service.getArticleDetail(body)

    suspend fun getSubjectDetail(body: RequestBody): BaseResponse<SubjectDetailRsp> = ServiceFactory.service.getSubjectDetail(body)

}
