/*
 * Suspend extension on UserViewModel that fetches the user's study lessons from the repository.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.MyLessonRsp

/**
 *  Description : 获取我的学习课程列表
 */
suspend fun UserViewModel.requestMyStudyLessons(body: RequestBody): BaseResponse<ArrayList<MyLessonRsp>?>? {
    // Unlike the JSON-based requests, the caller passes a ready RequestBody, so nothing is
    // converted here.
    return repository.getMyLessons(body)
}
