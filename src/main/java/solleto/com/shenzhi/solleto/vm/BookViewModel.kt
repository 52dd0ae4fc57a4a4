/*
 * Builds JSON request bodies for book and teaching-book queries and passes each, via
 * NetUtils.toBody, to a BookRepository call inside superLaunch. Each public method is paired with
 * one of the six CommonLiveData fields, which it hands to superLaunch so observers of that field
 * get that query's result. The methods share no state beyond these fields and need no call order.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList

import org.json.JSONObject

import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.BookRepository
import solleto.com.shenzhi.solleto.response.BookDetailRsp
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.TeachingBookCateRsp
import solleto.com.shenzhi.solleto.response.TeachingBookDetailRsp
import solleto.com.shenzhi.solleto.response.TeachingBookRsp
import solleto.com.shenzhi.solleto.response.TeachingBookVersionRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class BookViewModel : BaseViewModel<BookRepository>() {
    val bookListData = CommonLiveData<BookListRsp>()
    val bookDetailData = CommonLiveData<BookDetailRsp>()
    val teachingCateData = CommonLiveData<ArrayList<TeachingBookCateRsp>>()
    val teachingVersionData = CommonLiveData<ArrayList<TeachingBookVersionRsp>>()
    val teachingListData = CommonLiveData<TeachingBookRsp>()
    val teachingBookDetailData = CommonLiveData<TeachingBookDetailRsp>()

    fun getBookDetail(id: Int) {
        val json = JSONObject()
        // The single book id goes under the key "ids", not "id".
        json.put("ids", id)
        superLaunch(bookDetailData){
            request { repository.getBookDetail(NetUtils.toBody(json)) }
        }
    }

    fun getBookList(cateId: Int, cityId: Int, page: Int, filterName: String) {
        val json = JSONObject()
        json.put("app", "solleto")
        json.put("city", cityId)
        json.put("id", cateId)
        // isNotBlank drops whitespace-only names, so a filter of "  " sends no "name" key.
        // getTeachingBookList uses isNotEmpty instead and would send it.
        if (filterName.isNotBlank()) {
            json.put("name", filterName)
        }
        json.put("page", page)
        // Page size is fixed at 10 here, while the teaching list uses 15.
        json.put("limit", 10)

        superLaunch(bookListData){
            request { repository.getBookList(NetUtils.toBody(json)) }
        }
    }

    /**
     * 获取教辅类别
     */
    fun getTeachingBookCates() {
        superLaunch(teachingCateData){
            // No parameters are needed, so an empty JSON object is sent as the body.
            request { repository.getTeachingCates(NetUtils.toBody(JSONObject())) }
        }
    }

    /**
     * 获取教辅详情
     * @param bookId 教辅书id
     */
    fun getTeachingBookDetail(bookId: String) {
        val json = JSONObject()
        // The id is sent as a string value, unlike the integer "ids" in getBookDetail.
        json.put("textbook_id", bookId)
        superLaunch(teachingBookDetailData) {
            request { repository.getTeachingBookDetail(NetUtils.toBody(json)) }
        }
    }

    /**
     * 获取教辅列表
     * @param cateId  分类id
     * @param viceId  是否收费
     * @param page  页码
     * @param gradeId  年级id
     * @param versionIds  版本id
     * @param filterName 筛选条件
     */
    fun getTeachingBookList(cateId: Int, viceId: Int, page: Int, gradeId: Int, versionIds: String, filterName: String) {
        val json = JSONObject().apply {
            put("cate_id", cateId)
            put("grade_id", gradeId)
            // viceId is sent under "is_fee".
            put("is_fee", viceId)
            if (filterName.isNotEmpty()) {
                put("name", filterName)
            }
            // versionIds is put as one string value without splitting. An empty string omits the
            // key entirely.
            if (versionIds.isNotEmpty()) {
                put("version_id", versionIds)
            }
            put("page", page)
            // With limit 15, page 2 asks the server for the second block of 15 items.
            put("limit", 15)
        }
        superLaunch(teachingListData) {
            request { repository.getTeachingBookList(NetUtils.toBody(json)) }
        }
    }

    /**
     * 获取教辅书版本
     */
    fun getTeachingVersions() {
        superLaunch(teachingVersionData) {
            request { repository.getTeachingVersions(NetUtils.toBody(JSONObject())) }
        }
    }
}
