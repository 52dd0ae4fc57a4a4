/*
 * Builds JSON request bodies for study-history queries, sends them through StudyRepository via
 * superLaunch, and exposes the results in five CommonLiveData holders that callers observe. Each
 * fetch method stands alone: it creates a JSONObject, serializes it into a RequestBody with
 * NetUtils' media type, and hands superLaunch both the target holder and a request lambda. Only
 * the day-count query adds an explicit success block that writes its holder.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.StudyRepository
import solleto.com.shenzhi.solleto.response.DayTimeRsp
import solleto.com.shenzhi.solleto.response.MyAllTestRsp
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.response.MyTestRsp
import solleto.com.shenzhi.solleto.response.StudyDateRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class StudyViewModel : BaseViewModel<StudyRepository>() {
    val datesData = CommonLiveData<ArrayList<StudyDateRsp>>()
    val timeData = CommonLiveData<DayTimeRsp>()
    val lessonData = CommonLiveData<ArrayList<MyLessonRsp>>()
    val numberData = CommonLiveData<MyTestRsp>()
    val testData  = CommonLiveData<MyAllTestRsp>()


    fun getDayNumberDetails(date: String?){
        val jsonObject = JSONObject()
        // With org.json, putting a null value removes the key, so a null date sends an object with
        // no study_date field at all.
        jsonObject.put("study_date",date)
        val body = RequestBody.create(NetUtils.getMediaType(), jsonObject.toString())
        this.superLaunch(numberData){
            request { repository.getDayNumberDetails(body) }
            setSuccessBlock {
                // Writes the response into numberData directly; none of the other methods supply a
                // success block.
                numberData.value = it
            }
        }
    }
    fun getDayTimeDetails(date:String?){
        val jsonObject = JSONObject()
        jsonObject.put("study_date",date)
        val body = RequestBody.create(NetUtils.getMediaType(), jsonObject.toString())
        // Uses the same study_date body shape as getDayNumberDetails, but the target holder is
        // timeData.
        this.superLaunch(timeData){
            request { repository.getDayTimeDetails(body) }
        }

    }
    fun getLearnDates(start:String,end:String){
        val jsonObject = JSONObject()
        jsonObject.put("start_date",start)
        jsonObject.put("end_date",end)
        val body = RequestBody.create(NetUtils.getMediaType(), jsonObject.toString())
        this.superLaunch(datesData){
            request { repository.getLearnDates(body) }
        }
    }
    fun getMyAllTests(){
        val jsonObject = JSONObject()
        // No parameters are added here, so the body is the empty object "{}".
        val body = RequestBody.create(NetUtils.getMediaType(), jsonObject.toString())
        this.superLaunch(testData){
            request { repository.getMyAllTests(body) }
        }
    }
    fun getMyLessons(){
        val jsonObject = JSONObject()
        // The fixed "solleto" value is sent with every lesson request.
        jsonObject.put("app","solleto")
        val body = RequestBody.create(NetUtils.getMediaType(), jsonObject.toString())
        this.superLaunch(lessonData){
            request { repository.getMyLessons(body) }
        }
    }
}
