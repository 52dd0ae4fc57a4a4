package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.SearchRepository
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Search: the activity-scoped instance holds the keyword the search pages share; each page's own
 * instance runs its requests.
 */
class SearchViewModel : BaseViewModel<SearchRepository>() {
    var keyWord: String = ""
    val searchData = CommonLiveData<SearchRsp>()
    val questionData = CommonLiveData<ArrayList<ExamingRsp.Exam>>()

    /** type 0 all, 1 course, 2 book, 3 question, 4 article, 5 station; pages of 10. */
    fun search(keyWord: String, type: Int, page: Int = 1) {
        val json = JSONObject().put("keyword", keyWord).put("type", type).put("page", page).put("limit", 10)
        superLaunch(searchData) {
            request { repository.search(NetUtils.toBody(json)) }
        }
    }

    fun requestQuestion(quesId: Int) {
        val json = JSONObject().put("ques_id", quesId)
        superLaunch(questionData) {
            request { repository.getOneQuesDetail(NetUtils.toBody(json)) }
        }
    }
}
