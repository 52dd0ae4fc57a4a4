/*
 * Course, live, video and teacher calls on ServiceFactory.service, wrapped in a stateless class.
 * Each suspend method forwards its RequestBody unchanged to the same-named service call and
 * returns the BaseResponse without checking it, so result codes and thrown errors are left to the
 * caller. Nothing here ties the calls together, so they can run in any order.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.LivingRsp
import solleto.com.shenzhi.solleto.response.NoteAndHotLessonRsp
import solleto.com.shenzhi.solleto.response.TeacherDetailRsp
import solleto.com.shenzhi.solleto.response.VideoRsp

class ClassesRepository {
    suspend fun getSubVideo(body: RequestBody): BaseResponse<VideoRsp> {
        return ServiceFactory.service.getSubVideo(body)
    }

    suspend fun getLivingData(body: RequestBody): BaseResponse<LivingRsp> {
        return ServiceFactory.service.getLivingData(body)
    }

    suspend fun getCourseAll(body: RequestBody): BaseResponse<ClassesRsp> {
        return ServiceFactory.service.getCourseAll(body)
    }

    /**
     * Returns the same ClassesDetailRsp type as getCourseDetail, but through a different service
     * call.
     */
    suspend fun getClassCatalog(body: RequestBody): BaseResponse<ClassesDetailRsp> {
        return ServiceFactory.service.getClassCatalog(body)
    }

    suspend fun getNoteAndHotLesson(body: RequestBody): BaseResponse<NoteAndHotLessonRsp> {
        return ServiceFactory.service.getNoteAndHotLesson(body)
    }

    suspend fun getCourseDetail(body: RequestBody): BaseResponse<ClassesDetailRsp> {
        return ServiceFactory.service.getCourseDetail(body)
    }

    /**
     * Like freeAddClasses, this is typed BaseResponse<Any>: no payload type is declared, so only
     * the wrapper is read.
     */
    suspend fun postWatchTime(body: RequestBody): BaseResponse<Any> {
        return ServiceFactory.service.postWatchTime(body)
    }

    /**
     * Shares VideoRsp with getSubVideo but goes through its own service call.
     */
    suspend fun getChapterVideo(body: RequestBody): BaseResponse<VideoRsp> {
        return ServiceFactory.service.getChapterVideo(body)
    }

    suspend fun getTeachDetail(body: RequestBody): BaseResponse<TeacherDetailRsp> {
        return ServiceFactory.service.getTeachDetail(body)
    }

    suspend fun freeAddClasses(body: RequestBody): BaseResponse<Any> {
        return ServiceFactory.service.freeAddClasses(body)
    }

}
