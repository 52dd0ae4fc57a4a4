/*
 * Builds JSON request bodies for course, teacher, video, note, watch-time and live-stream
 * endpoints and hands each one to superLaunch along with the CommonLiveData field for that
 * feature. Screens observe these fields rather than calling the repository directly. Every method
 * follows the same path: it puts its parameters into a JSONObject, turns that into a request body,
 * and calls one ClassesRepository method inside a request block. The public fields are the only
 * state the class holds.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.ClassesRepository
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.LivingRsp
import solleto.com.shenzhi.solleto.response.NoteAndHotLessonRsp
import solleto.com.shenzhi.solleto.response.TeacherDetailRsp
import solleto.com.shenzhi.solleto.response.VideoRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class ClassesViewModel : BaseViewModel<ClassesRepository>() {
    /**
     * There is one field per endpoint, except videoData below, which both video methods feed.
     */
    val classesData = CommonLiveData<ClassesRsp>()
    val classesDetailData = CommonLiveData<ClassesDetailRsp>()
    val freeAddData = CommonLiveData<Any>()
    val teacherDetailData = CommonLiveData<TeacherDetailRsp>()
    val catalogData = CommonLiveData<ClassesDetailRsp>()
    /**
     * Shared by getSubVideo and getChapterVideo, so an observer cannot tell from this field alone
     * which of the two methods produced a value.
     */
    val videoData = CommonLiveData<VideoRsp>()
    val noteAndHotLessonData = CommonLiveData<NoteAndHotLessonRsp>()
    val postTimeData = CommonLiveData<Any>()
    val livingData = CommonLiveData<LivingRsp>()

    /**
     * 课程所有数据
     */
    fun getClassesData(cityId: Int, cateId: Int, subCateId: Int, page: Int, isVip: Int = 0) {
        val params = JSONObject().also {
            it.put("id", subCateId)  //分类id
            it.put("main_id", cateId)
            it.put("province_id", cityId)  //省份id
            it.put("type", 1)
            it.put("page", page)
            it.put("limit", "10")
            it.put("app", "solleto")
            // The key is left out entirely when isVip is 0 or negative, so the default call sends
            // no VIP filter. For example, isVip = 1 adds "is_vip": 1.
            if (isVip > 0) it.put("is_vip", isVip)  // 筛选vip课程
        }
        // This body is built directly with the media type from NetUtils, while the other methods
        // go through NetUtils.toBody.
        val requestBody =
            RequestBody.create(NetUtils.getMediaType(), params.toString())
        superLaunch(classesData) {
            request {
                repository.getCourseAll(requestBody)
            }
            // Only this method sets a success block here, and it copies the response into
            // classesData itself.
            setSuccessBlock {
                classesData.value = it
            }
        }
    }

    /*
      * 课程详情
      */
    fun getClassesDetail(id: Int) {

        val requestBody =
            JSONObject().also {
                it.put("app", "solleto")
                it.put("id", id)
            }
        superLaunch(classesDetailData) {
            request {
                repository.getCourseDetail(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     * 免费添加课程
     */
    fun freeAddClasses(id: Int) {

        val requestBody =
            JSONObject().also {
                it.put("course_id", id)
            }

        // The body holds only course_id and no app key, unlike the detail request above.
        superLaunch(freeAddData) {
            request {
                repository.freeAddClasses(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     * 讲师详情
     */
    fun getTeacherDetail(id: Int, page: Int) {

        // page is sent as given, with a fixed limit of 10 per request.
        val requestBody =
            JSONObject().also {
                it.put("id", id)
                it.put("page", page)
                it.put("limit", 10)
            }
        superLaunch(teacherDetailData) {
            request {
                repository.getTeachDetail(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     * 课程目录
     */
    fun getClassCatalog(classId: Int) {
        val requestBody = JSONObject().also {
            it.put("id", classId)
        }
        superLaunch(catalogData) {
            request {
                repository.getClassCatalog(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     * 获取小节视频
     */
    fun getSubVideo(subId: Int) {
        val requestBody = JSONObject().also {
            it.put("id", subId)
        }
        superLaunch(videoData) {
            request {
                repository.getSubVideo(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     * 获取章节视频
     */
    fun getChapterVideo(chapterId: Int) {
        val requestBody = JSONObject().also {
            it.put("id", chapterId)
        }
        superLaunch(videoData) {
            request {
                repository.getChapterVideo(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     *  笔记 与 热门课程
     *  @param level 1为chapter_id，否则为sub_id
     */
    fun getNoteAndHotLesson(id: Int, level: Int, postId: Int) {
        val requestBody = JSONObject().also {
            it.put("app", "solleto")
            it.put("courseId", id)
            // Level 1 sends postId as chapter_id, and any other level, including 0 or 2, sends it
            // as sub_id.
            if (level == 1)
                it.put("chapter_id", postId)
            else
                it.put("sub_id", postId)
        }
        superLaunch(noteAndHotLessonData) {
            request {
                repository.getNoteAndHotLesson(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     *   上报时长
     */
    fun postWatchTime(classId: Int, seconds: Int, level: Int, id: Int = 0, totalTime: Int) {
        // The level test is the reverse of getNoteAndHotLesson: here level 2 selects subId and
        // every other value, 1 included, selects chapterId, so level = 1 with id = 7 sends
        // "chapterId": 7. Because id has a default but totalTime after it does not, a caller that
        // skips id must pass totalTime by name.
        val requestBody = JSONObject().also {
            it.put("courseId", classId)
            it.put("time", seconds)
            if (level == 2)
                it.put("subId", id)
            else
                it.put("chapterId", id)
            it.put("duration", totalTime)
        }
        superLaunch(postTimeData) {
            request {
                repository.postWatchTime(NetUtils.toBody(requestBody))
            }
        }
    }

    /**
     * 直播数据
     */
    fun getLivingData(id: Int, level: Int) {
        val requestBody = JSONObject().also {
            it.put("id", id)
            // Level 2 sends the string "sub" and any other level sends "chapter", matching the
            // level rule in postWatchTime.
            if (level == 2) {
                it.put("level", "sub")
            } else {
                it.put("level", "chapter")
            }
        }
        superLaunch(livingData) {
            request {
                repository.getLivingData(NetUtils.toBody(requestBody))
            }
        }
    }
}
