/*
 * Builds JSON request parameters for the exam screens: loading question sets, submitting answers,
 * loading results, resetting progress, wrong-question lists, favourites, notes and corrections.
 * Each method hands superLaunch its own CommonLiveData field together with a request block. Most
 * methods start the body with an "app" key and read the current category, sub-category, city and
 * question count from UserCache when they are called, so those cache values must be set before the
 * calls that use them. A body is either turned into a request body with NetUtils.getMediaType() or
 * passed on as the JSONObject itself.
 */
package solleto.com.shenzhi.solleto.vm

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.ExamingRepository
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.AddNoteRsp
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.SubmitExamRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class ExamingViewModel : BaseViewModel<ExamingRepository>() {

    /**
     * Target of getSpecialExam, whose success block also runs setSpecialExamCallback on the loaded
     * data.
     */
    val examingData = CommonLiveData<ExamingRsp>()

    //收藏
    val collectData = CommonLiveData<Any>()

    val addNoteData = CommonLiveData<AddNoteRsp>()

    val submitData = CommonLiveData<SubmitExamRsp>()

    val resultRsp = CommonLiveData<ExamResultRsp>()

    val resetRecordData = CommonLiveData<Any>()

    /**
     * Filled by getWrongQuesList, which receives a list of ExamingRsp.Exam rather than a whole
     * ExamingRsp.
     */
    val wrongQuesListData = CommonLiveData<ArrayList<ExamingRsp.Exam>>()

    val wrongDeleteData = CommonLiveData<Any>()


    val wrongSubmitData = CommonLiveData<Any>()

    //纠错
    val errorCorrectionData = CommonLiveData<Any>()

    /**
     * 易错题库
     */
    val easyWrongListData = CommonLiveData<ExamingRsp>()



    /**
     * 章节对应的考试
     */
    fun getSpecialExam(type: Int, level: Int = 0, examId: Int? = null) {
        // org.json's put with a null value removes the key, so when UserCache.lastCate, curSubCate
        // or examId is null that key is left out of the body.
        val map = JSONObject()
        map.put("app", "solleto")
        map.put("main_id", UserCache.lastCate?.id)
        // type picks the scope key: for type 1, levels 1, 2 and 3 map examId to piece_id,
        // chapter_id and sub_id; type 2 uses the current sub-category; type 9 uses a single
        // question id. Any other type or level adds no scope key. Example: type 1, level 2, examId
        // 40 gives chapter_id 40.
        when (type) {
            1 -> {
                when (level) {
                    1 -> {
                        map.put("piece_id", examId)
                    }
                    2 -> {
                        map.put("chapter_id", examId)
                    }
                    3 -> {
                        map.put("sub_id", examId)
                    }
                }
            }
            2 -> {
                map.put("cate_id", UserCache.curSubCate?.id)
            }
            9 -> {
                map.put("ques_id", examId)
            }
        }
        map.put("type", type)
        // user_number is fixed at 0 and page at 1, so only the first page of UserCache.examQuesNum
        // questions is requested.
        map.put("user_number", 0)
        map.put("page", 1)
        map.put("number", UserCache.examQuesNum)

        val string = map.toString()
        val jsonBody = string.toRequestBody(NetUtils.getMediaType())
        superLaunch(examingData) {
            request {
                getSpecialExamRequest(jsonBody)
            }
            setSuccessBlock { mData -> setSpecialExamCallback(mData) }
        }
    }

    /**
     *  提交答案
     *  answers 答案数组
     */
    fun submitAnswer(
        type: Int,
        subId: Int,
        curTime: Long,
        answers: List<SpecialExamAnswerReq>,
        quesId: Int = 0,
        cateId: Int?,
        gufenId: Int = 0,
        mockId: Int = 0,
        level: Int = 0
    ) {
        // Uses Gson's JsonObject rather than org.json so the answer objects can be embedded as
        // JsonElements.
        val map = JsonObject()
        map.addProperty("app", "solleto")
        map.addProperty("main_id", UserCache.lastCate?.id)
        // Type 1 always sends sub_id, plus piece_id or chapter_id from quesId for level 1 or 2.
        // Types 3 and 9 send only ques_id, type 6 sends gufenId as sub_id along with the current
        // city, and type 7 sends mock_id. Example: type 6, gufenId 3, quesId 10 gives sub_id 3,
        // ques_id 10 and city_id from UserCache.lastCity.
        when (type) {
            1 -> {//章节类型 1割题 2章节
                map.addProperty("sub_id", subId)
                when (level) {
                    1 -> {
                        map.addProperty("piece_id", quesId)
                    }
                    2 -> {
                        map.addProperty("chapter_id", quesId)
                    }
                }
            }
            3 -> {
                map.addProperty("ques_id", quesId)
            }
            9 -> {
                map.addProperty("ques_id", quesId)
            }
            6 -> {
                map.addProperty("sub_id", gufenId)
                map.addProperty("ques_id", quesId)
                map.addProperty("city_id", UserCache.lastCity?.id)
            }
            7 -> {
                map.addProperty("mock_id", mockId)
                map.addProperty("ques_id", quesId)
            }
        }
        map.addProperty("cate_id", cateId)
        //总时长
        map.addProperty("time", curTime)
        map.addProperty("type", type)
        val myCustomArray = JsonArray()
        // Each answer is serialized with a new Gson and parsed back into a JsonElement so it can
        // be added to the JsonArray. An empty answers list yields an empty data array.
        answers.forEach {
            val modelJsonStr = Gson().toJson(it)
            val modelElement: JsonElement = JsonParser.parseString(modelJsonStr)
            myCustomArray.add(modelElement)
        }
        map.add("data", myCustomArray)
        val content = GsonUtils.toJson(map)
        val jsonBody = content.toRequestBody(NetUtils.getMediaType())
        superLaunch(submitData) {
            request {
                submitAnswerRequest(repository, jsonBody)
            }
        }
    }

    /**
     * Loads one result by its id string; unlike submitAnswer, this sends no main_id or cate_id.
     */
    fun getSpecialExamResult(type: Int, resultId: String) {
        val map = JSONObject()
        map.put("app", "solleto")
        map.put("type", type)
        //result_id
        map.put("id", resultId)

        val string = map.toString()
        val jsonBody = string.toRequestBody(NetUtils.getMediaType())

        superLaunch(resultRsp) {
            request {
                getSpecialExamResultRequest(jsonBody)
            }
        }
    }

    /**
     * 重做
     */
    fun resetSpecialRecord(type: Int, level: Int = 0, examId: Int? = null) {
        val map = JSONObject()
        // Type 8 sends no main_id, and no type here sends an "app" key. The map goes to the
        // repository as a JSONObject, not as a request body.
        if (type != 8) {
            map.put("main_id", UserCache.lastCate?.id)
        }
        when (type) {
            1 -> {
                when (level) {
                    1 -> {
                        map.put("piece_id", examId)
                    }
                    2 -> {
                        map.put("chapter_id", examId)
                    }
                    3 -> {
                        map.put("sub_id", examId)
                    }
                }
            }
            // Types 2 and 8 share the sub-category key; types 1 and 9 use the same keys as
            // getSpecialExam.
            2, 8 -> {
                map.put("cate_id", UserCache.curSubCate?.id)
            }
            9 -> {
                map.put("ques_id", examId)
            }
        }
        map.put("type", type)
        superLaunch(resetRecordData) {
            request {
                resetSpecialRecordRequest(repository, map)
            }
        }
    }

    /**
     * 错题列表
     * @param ifgg 对应 is_recall
     */
    fun getWrongQuesList(ifgg: Int, type: Int, resultId: Int = 0, subId: Int = 0) {
        val map = JSONObject()
        map.put("app", "solleto")
        map.put("is_recall", ifgg)
        // A resultId of zero or less is sent as an empty string instead of a number, so 0 gives
        // "result_id": "".
        if (resultId > 0) {
            map.put("result_id", resultId)
        } else {
            map.put("result_id", "")
        }
        map.put("type", type)
        // sub_id is added only for types 1 and 7; with the default subId it is sent as 0.
        if (type == 1 || type == 7) {
            map.put("sub_id", subId)
        }
        superLaunch(wrongQuesListData) {
            request {
                getWrongQuesListRequest(map)
            }
        }
    }

    fun submitWrongQues(ifgg: Int, quesId: Int, resultId: Int) {
        val map = JSONObject()
        map.put("app", "solleto")

        // Here ifgg is sent under "type", not under "is_recall" as in getWrongQuesList, and quesId
        // is sent as list_id. A positive resultId is sent as a string, so 15 gives "15".
        map.put("type", ifgg)
        map.put("list_id", quesId)
        if (resultId > 0) {
            map.put("result_id", resultId.toString())
        } else {
            map.put("result_id", "")
        }

        superLaunch(wrongSubmitData) {
            request {
                submitWrongQuesRequest(repository, map)
            }
        }
    }


    /**
     * 删除错题
     * @param quesId 试题id
     * @param resultId 答案id
     */
    fun deleteWrongQues(quesId: Int, resultId: Int) {
        val map = JSONObject()
        map.put("app", "solleto")
        map.put("list_id", quesId)
        // Applies the same empty-string rule as submitWrongQues, under the plural key result_ids.
        if (resultId > 0) {
            map.put("result_ids", resultId.toString())
        } else {
            map.put("result_ids", "")
        }
        superLaunch(wrongDeleteData) {
            request {
                deleteWrongQuesRequest(map)
            }
        }
    }


    /**
     * 收藏
     */
    fun collectExam(id: Int, subId: Any, type: Int) {
        val map = JSONObject()
        map.put("app", "solleto")
        map.put("list_id", id)
        // subId has no fixed type: an Int is sent only when positive, a String is always sent, and
        // any other type is dropped. Example: 0 gives no sub_id, while "7" gives "sub_id": "7".
        if (subId is Int) {
            if (subId > 0)
                map.put("sub_id", subId)
        } else if (subId is String) {
            map.put("sub_id", subId)
        }
        map.put("type", type)

        val string = map.toString()
        val jsonBody = string.toRequestBody(NetUtils.getMediaType())
        superLaunch(collectData) {
            request {
                collectExamRequest(jsonBody)
            }
        }
    }

    /**
     * 新增笔记
     */
    fun addNote(questionId: Int, type: Int, noteContent: String, level: Int = 0, subId: Int = 0) {
        val map = JSONObject()
        map.put("app", "solleto")
        map.put("content", noteContent)
        map.put("list_id", questionId)
        map.put("type", type)
        // Level 1 sends subId as chapter_id and any other level sends it as sub_id; a subId of 0
        // adds neither. Example: level 2 with subId 5 gives sub_id 5.
        if (subId > 0) {
            if (level == 1) {
                map.put("chapter_id", subId)
            } else {
                map.put("sub_id", subId)
            }
        }

        val string = map.toString()
        val jsonBody = string.toRequestBody(NetUtils.getMediaType())
        superLaunch(addNoteData) {
            request {
                addNoteRequest(jsonBody)
            }
        }
    }

    fun setCorrectionOrNote(list_id: Int, content: String) {
        // Sends only list_id and content, with no app or type key, and passes the JSONObject
        // directly to the repository.
        val map = JSONObject()
        map.put("list_id", list_id)
        map.put("content", content)
        superLaunch(errorCorrectionData) {
            request {
                setCorrectionOrNoteRequest(repository, map)
            }
        }
    }


    /**
     * 易错题库
     */
    fun getAppEasyExam() {
        superLaunch(easyWrongListData) {
            // The map is built inside the superLaunch block, so the UserCache values are read
            // whenever that block runs; page is fixed at 1.
            val map = JSONObject()
            map.put("app", "solleto")
            map.put("cate_id", UserCache.curSubCate?.id)
            map.put("page", 1)
            map.put("number", UserCache.examQuesNum)

            request {
                getAppEasyExamRequest(map)
            }
        }
    }

}
