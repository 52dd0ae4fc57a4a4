package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.SearchHotRsp
import solleto.com.shenzhi.solleto.response.SearchRsp

/**
 *<pre>
 * desc : 搜索接口仓库
 *</pre>
 */
class SearchRepository {

    /**搜索*/
    suspend fun search(body: RequestBody): BaseResponse<SearchRsp> = ServiceFactory.service.search(body)

    /**搜索热词*/
    suspend fun getSearchHot(body: RequestBody): BaseResponse<SearchHotRsp> = ServiceFactory.service.getSearchHot(body)

    /**获取单题详情*/
    suspend fun getOneQuesDetail(body: RequestBody): BaseResponse<ArrayList<ExamingRsp.Exam>> = ServiceFactory.service.getOneQuesDetail(body)
}
