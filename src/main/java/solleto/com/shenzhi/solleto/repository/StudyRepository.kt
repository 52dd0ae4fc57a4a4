/*
 * Fetches study-record data for a learning calendar, all tests, daily study time, lessons and
 * daily test details. Each suspend method passes the caller's request body unchanged to the
 * service from ServiceFactory.getInstance() and returns its BaseResponse as is. No state is kept,
 * so calls may run in any order, but only from a coroutine. Exceptions from the service call reach
 * the caller uncaught.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.DayTimeRsp
import solleto.com.shenzhi.solleto.response.MyAllTestRsp
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.response.MyTestRsp
import solleto.com.shenzhi.solleto.response.StudyDateRsp

//学习记录
class StudyRepository {
    /**
     * 获取学习日历
     */
    suspend fun getLearnDates(body: RequestBody): BaseResponse<ArrayList<StudyDateRsp>> {
        // The service is looked up on each call instead of being stored in a field.
        return ServiceFactory.getInstance().getLearnDates(body)
    }

    /**
     * 获取全部测评列表
     */
    suspend fun getMyAllTests(body: RequestBody): BaseResponse<MyAllTestRsp> {
        return ServiceFactory.getInstance().getMyAllTests(body)
    }

    /**
     * 获取每日学习时间详情
     */
    suspend fun getDayTimeDetails(body: RequestBody): BaseResponse<DayTimeRsp> {
        return ServiceFactory.getInstance().getDayTimeDetails(body)
    }

    /**
     * 获取课程列表
     */
    suspend fun getMyLessons(body: RequestBody): BaseResponse<ArrayList<MyLessonRsp>> {
        return ServiceFactory.getInstance().getMyLessons(body)
    }

    /**
     * 获取每日测评详情
     */
    suspend fun getDayNumberDetails(body: RequestBody): BaseResponse<MyTestRsp> {
        return ServiceFactory.getInstance().getDayNumberDetails(body)
    }

}
