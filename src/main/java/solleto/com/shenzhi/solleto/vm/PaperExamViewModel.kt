/*
 * Builds JSON request bodies for four paper-exam calls on ExamingRepository and runs each through
 * superLaunch, which ties the repository call to one of the four LiveData fields below. Which keys
 * are sent depends on the numeric type argument: type 6 adds gauge_id, type 7 adds mock_id or
 * isMock, and type 9 drops ques_id from the record request. The methods share no state besides
 * these fields, so repeated calls to one method report into the same LiveData.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.ExamingRepository
import solleto.com.shenzhi.solleto.response.ExamAnalysisRsp
import solleto.com.shenzhi.solleto.response.LastPaperExamRecordRsp
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.response.LastPaperRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Each call posts a JSON body with app set to "solleto" and delivers the result to its own
 * CommonLiveData.
 */
class PaperExamViewModel : BaseViewModel<ExamingRepository>(){

    val lastPaperListData = CommonLiveData<LastPaperRsp>()
    val lastPaperRecordData = CommonLiveData<LastPaperExamRecordRsp>()
    val lastPaperExamData = CommonLiveData<LastPaperExamRsp>()
    val lastPaperAnalysisData = CommonLiveData<ExamAnalysisRsp>()
    /**
     * 最新试卷列表
     */
    fun getLastPaperList(cityId:Int,mainId:Int,cateId: Int,name: String,page: Int) {
        val request = JSONObject()
        request.put("app", "solleto")
        // The name key is sent only when name has a non-whitespace character, so an empty or blank
        // name leaves it out entirely.
        if(name.isNotBlank()){
            request.put("name", name)
        }
        request.put("city_id", cityId)
        request.put("main_id", mainId)
        request.put("cate_id", cateId)
        request.put("page", page)
        // Page size is fixed at 10 and page is passed through unchanged.
        request.put("limit", 10)
        val response = request.toString()
        // The body is built before launching, so the coroutine only captures the finished request
        // body.
        val requestBody = response.toRequestBody(NetUtils.getMediaType())
        superLaunch(lastPaperListData) {
            request { repository.getLastPaperList(requestBody) }
        }
    }

    /**
     * 试卷考试答题记录列表
     */
    fun getRecordList(quesId:Int,mockId: Int,type: Int,page: Int) {
        val request = JSONObject()
        request.put("app", "solleto")
        // Type 9 sends no ques_id, and only type 7 adds mock_id. For example, type 7 with quesId 3
        // and mockId 5 sends both ques_id 3 and mock_id 5, while type 9 sends neither.
        if(type != 9) {
            request.put("ques_id", quesId)
        }
        if(type == 7) {
            request.put("mock_id", mockId)
        }
        request.put("page", page)
        request.put("type", type)

        request.put("limit", 10)
        val response = request.toString()
        val requestBody = response.toRequestBody(NetUtils.getMediaType())
        superLaunch(lastPaperRecordData) {
            request { repository.getPaperRecordList(requestBody) }
        }
    }


    /**
     * 试卷考试
     */
    fun getLastPaperExam(id: Int,type: Int,gufenId: Int = 0,mockId: Int = 0) {
        val request = JSONObject()
        request.put("app", "solleto")
        request.put("ques_id", id)
        request.put("type", type)

        // Other types send only ques_id and type. Because gufenId and mockId default to 0, type 6
        // called without gufenId sends gauge_id 0.
        when(type){
            6 ->{
                request.put("gauge_id", gufenId)
            }
            7 ->{
                request.put("mock_id", mockId)
            }
        }

        val response = request.toString()
        val requestBody = response.toRequestBody(NetUtils.getMediaType())
        superLaunch(lastPaperExamData) {
            request { repository.getLastPaperExam(requestBody) }
        }
    }

    /**
     * 试卷答案解析
     */

    fun getLastPaperAnalysis(type: Int,resultId: String) {
        val request = JSONObject()
        request.put("app", "solleto")
        // Because resultId is a String, id goes out as a JSON string, while exam_type is a number.
        request.put("id", resultId)
        request.put("exam_type", type)
        // The isMock flag is added only for type 7 and is left out otherwise rather than sent as
        // 0.
        if(type == 7){
            request.put("isMock", 1)
        }

        val response = request.toString()
        val requestBody = response.toRequestBody(NetUtils.getMediaType())
        superLaunch(lastPaperAnalysisData) {
            request { repository.getExamAnalysis(requestBody) }
        }
    }
}
