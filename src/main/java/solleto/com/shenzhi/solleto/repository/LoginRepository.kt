package solleto.com.shenzhi.solleto.repository

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.RequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.LoginRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * One suspend call per endpoint, with the RequestBody passed through as the caller built it and
 * exceptions left uncaught.
 */
class LoginRepository {
    suspend fun login(body: RequestBody): BaseResponse<LoginRsp> = ServiceFactory.service.login(body)

    /**
     * Every call except login declares Any data, so callers can rely only on the envelope for
     * these.
     */
    suspend fun resetPwd(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.resetPwd(body)

    suspend fun wxGetUserInfo(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.wxGetUserInfo(body)

    suspend fun modifyPwd(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.modifyPwd(body)

    suspend fun smsCode(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.smsCode(body)

    suspend fun wxBindPhone(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.wxBindPhone(body)

    suspend fun logout(body: RequestBody): BaseResponse<Any> = ServiceFactory.service.logout(body)

    suspend fun logout(): BaseResponse<Any> = logout(NetUtils.toBody(JSONObject()))

    suspend fun resetPwd(json: JSONObject): BaseResponse<Any> = resetPwd(NetUtils.toBody(json))

    suspend fun modifyPwd(json: JSONObject): BaseResponse<Any> = modifyPwd(NetUtils.toBody(json))

    /**
     * Success handler of the login view model's requests: hands the data to the screen's live data.
     */
    fun <T> setSuccess(data: T?, vm: ViewModel, liveData: MutableLiveData<T>) {
        liveData.value = data
    }

}
