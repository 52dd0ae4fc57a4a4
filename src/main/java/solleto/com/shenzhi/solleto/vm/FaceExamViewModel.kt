/*
 * Builds JSON request bodies for paged list queries and a detail query, sends each through the
 * repository inside superLaunch, and delivers the result to one CommonLiveData per content
 * section. Each list method fills a JSONObject with page, limit, a fixed cate number and the
 * category id from UserCache. NetUtils.toBody then converts it inside the request block. Several
 * methods share repository.getEloquenceList but post to different LiveData fields, so observers
 * tell the results apart by the field they watch.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.FaceExamRepository
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.response.ThinkGuideImgRsp
import solleto.com.shenzhi.solleto.response.XiyanXiyuDetailRsp
import solleto.com.shenzhi.solleto.response.XiyanXiyuRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The inherited repository property is typed as FaceExamRepository through the type parameter.
 */
class FaceExamViewModel : BaseViewModel<FaceExamRepository>() {
    /**
     * Each page requested by getXiyanXiyuList arrives on this same LiveData; pages are not
     * accumulated here.
     */
    val xiyanXiyuData = CommonLiveData<XiyanXiyuRsp>()
    val thinkGuideImgData = CommonLiveData<ThinkGuideImgRsp>()
    val eloquenceData = CommonLiveData<EloquenceRsp>()
    /**
     * materialData, prepareMaterialData, lessonModelData and highScoreData all carry EloquenceRsp
     * from the same repository call, and separate fields keep each section's results apart.
     */
    val materialData = CommonLiveData<EloquenceRsp>()
    val prepareMaterialData = CommonLiveData<EloquenceRsp>()
    val lessonModelData = CommonLiveData<EloquenceRsp>()
    val highScoreData = CommonLiveData<EloquenceRsp>()
    val xiyanxiyuDetailData = CommonLiveData<XiyanXiyuDetailRsp>()

    fun getXiyanXiyuList(cate: Int, page: Int) {
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 15)
        json.put("cate", cate)
        // When lastCate is null, JSONObject.put with a null value removes the key, so cate_id is
        // left out of the body rather than sent as null.
        json.put("cate_id", UserCache.lastCate?.id)

        superLaunch(xiyanXiyuData) {
            request {
                // The body is built inside the request block, so the conversion runs as part of
                // the launched request.
                val body = NetUtils.toBody(json)
                repository.getXiyanXiyuList(body)
            }
        }
    }

    fun getThinkGuideImgList() {
        val json = JSONObject()
        json.put("page", 1)
        json.put("limit", 30)
        // Always asks for the first page of 30 items with cate 2; there is no paging parameter.
        json.put("cate", 2)
        json.put("cate_id", UserCache.lastCate?.id)

        superLaunch(thinkGuideImgData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getThinkGuideImgList(body)
            }
        }
    }

    fun getEloquenceList(page: Int) {
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 15)
        // cate 9 with vice_id fixed at 3; getLessonModelList uses the same cate but takes vice_id
        // from the caller.
        json.put("cate", 9)
        json.put("vice_id", 3)
        json.put("cate_id", UserCache.lastCate?.id)

        superLaunch(eloquenceData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getEloquenceList(body)
            }
        }
    }

    // 素材积累
    fun getMaterialList(page: Int, viceId:Int) {
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 15)
        // Same endpoint as getEloquenceList, but cate 5 and a caller-supplied vice_id select the
        // material list.
        json.put("cate", 5)
        json.put("vice_id", viceId)
        json.put("cate_id", UserCache.lastCate?.id)

        superLaunch(materialData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getEloquenceList(body)
            }
        }
    }

    // 仅构建请求参数，不发起请求
    fun getPrepareLessonList(viceId:Int, type:Int) {
        val json = JSONObject()
        json.put("page", 1)
        json.put("limit", 15)
        json.put("cate", 8)
        json.put("type", type)
        json.put("vice_id", viceId)
        json.put("cate_id", UserCache.lastCate?.id)
        json.put("study_id", UserCache.curSubCate?.id)
    }

    // 面试预备
    fun getPrepareMaterialList(page: Int, viceId:Int, type:Int) {
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 15)
        json.put("cate", 8)
        // type is sent only when it is positive and viceId is above 2; for example, viceId 2 with
        // type 1 omits type, while viceId 3 with type 1 sends it.
        if (type > 0 && viceId > 2) {
            json.put("type", type)
        }
        json.put("vice_id", viceId)
        json.put("cate_id", UserCache.lastCate?.id)
        superLaunch(prepareMaterialData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getEloquenceList(body)
            }
        }
    }

    fun getLessonModelList(viceId:Int, page: Int) {
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 15)
        json.put("cate", 9)
        json.put("vice_id", viceId)
        json.put("cate_id", UserCache.lastCate?.id)
        superLaunch(lessonModelData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getEloquenceList(body)
            }
        }
    }

    // 高分展示
    fun getHighScoreShowList(type:Int, page: Int) {
        val json = JSONObject()
        json.put("page", page)
        json.put("limit", 15)
        json.put("cate", 7)
        // Unlike the prepare-material query, type is sent unconditionally here, and no vice_id is
        // included.
        json.put("type", type)
        json.put("cate_id", UserCache.lastCate?.id)
        superLaunch(highScoreData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getEloquenceList(body)
            }
        }
    }

    /**
     * The detail lookup sends only cate and id, with no page, limit or cate_id from UserCache.
     */
    fun getXiyanXiyuDetail(cate:Int, id:Int) {
        val json = JSONObject()
        json.put("cate", cate)
        json.put("id", id)
        superLaunch(xiyanxiyuDetailData) {
            request {
                val body = NetUtils.toBody(json)
                repository.getXiyanXiyuDetail(body)
            }
        }
    }

}
