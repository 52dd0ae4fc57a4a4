/*
 * Book and teaching-book calls on ServiceFactory.service, each a suspend method that forwards its
 * RequestBody unchanged and returns the BaseResponse as is. The class holds no state, so any
 * instance serves and calls can run in any order, while the caller builds every request body.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.BookDetailRsp
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.TeachingBookCateRsp
import solleto.com.shenzhi.solleto.response.TeachingBookDetailRsp
import solleto.com.shenzhi.solleto.response.TeachingBookRsp
import solleto.com.shenzhi.solleto.response.TeachingBookVersionRsp

class BookRepository {
    suspend fun getBookList(body: RequestBody): BaseResponse<BookListRsp> {
        return ServiceFactory.service.getBookList(body)
    }

    suspend fun getBookDetail(body: RequestBody): BaseResponse<BookDetailRsp> {
        return ServiceFactory.service.getBookDetail(body)
    }

    /**
     * Categories and versions both come back as lists, while book lists come wrapped in a single
     * response object.
     */
    suspend fun getTeachingCates(body: RequestBody): BaseResponse<ArrayList<TeachingBookCateRsp>> {
        return ServiceFactory.service.getTeachingCates(body)
    }

    suspend fun getTeachingVersions(body: RequestBody): BaseResponse<ArrayList<TeachingBookVersionRsp>> {
        return ServiceFactory.service.getTeachingVersions(body)
    }

    suspend fun getTeachingBookList(body: RequestBody): BaseResponse<TeachingBookRsp> {
        return ServiceFactory.service.getTeachingBookList(body)
    }

    /**
     * A failure thrown by the service call is not caught here and reaches the caller's coroutine.
     */
    suspend fun getTeachingBookDetail(body: RequestBody): BaseResponse<TeachingBookDetailRsp> {
        return ServiceFactory.service.getTeachingBookDetail(body)
    }
}
