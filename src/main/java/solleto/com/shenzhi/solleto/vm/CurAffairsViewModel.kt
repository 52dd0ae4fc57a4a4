/*
 * Builds JSON request bodies for two repository calls, one fetching papers for a type and one
 * fetching categories. Each call is launched through the inherited superLaunch, which is handed
 * the matching CommonLiveData. The two fetches share only the repository, and no call order is
 * needed between them.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.CurAffairsRepository
import solleto.com.shenzhi.solleto.response.CurAffairsCateRsp
import solleto.com.shenzhi.solleto.response.CurAffairsPaperRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class CurAffairsViewModel : BaseViewModel<CurAffairsRepository>() {
    val listData = CommonLiveData<ArrayList<CurAffairsPaperRsp>>()
    val cateData = CommonLiveData<ArrayList<CurAffairsCateRsp>>()

    /**
     * Only page 1 is requested, with a limit of 30, so typeId is the only value that changes the
     * request.
     */
    fun getAffairsPapers(typeId: Int) {
        val param = JSONObject().apply {
            this.put("app", "solleto")
            this.put("type", typeId)
            this.put("page", 1)
            this.put("limit", 30)
        }

        superLaunch(listData) {
            request {
                // The JSON is serialized with NetUtils' media type only when the request block
                // runs.
                val body = param.toString().toRequestBody(NetUtils.getMediaType())
                repository.papers(body)
            }
        }
    }

    /**
     * The body carries only the app field, so every call sends the same request.
     */
    fun getCateList() {
        val param = JSONObject().apply {
            this.put("app", "solleto")
        }

        superLaunch(cateData) {
            request {
                val body = param.toString().toRequestBody(NetUtils.getMediaType())
                repository.cateList(body)
            }
        }
    }
}
