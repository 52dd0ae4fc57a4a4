/*
 * Runs a suspend request in the given coroutine scope and sends the result into a CommonLiveData.
 * Success data goes to its value, error messages to errorLiveData and thrown exceptions to
 * exceptionLiveData. Some response codes instead post LiveEventBus events or open login or
 * phone-binding screens. Call setSuccessBlock before request if the default handling of success
 * data must be replaced.
 */
package solleto.com.shenzhi.solleto.mvvm.deals.actuator

import android.app.Application
import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.content.person.BindPhoneActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.mvvm.ext.launchUI
import solleto.com.shenzhi.solleto.response.OpenIdInfoRsp

open class RequestActuator <T>(private val viewModelScope: CoroutineScope, private val liveData: CommonLiveData<T>) {

    private var successBlock: (T?) -> Unit

    private var failureBlock: (String?) -> Unit

    private var exceptionBlock: (Exception) -> Unit

    /**
     * The success default uses setValue, which LiveData only allows on the main thread, while the
     * two error defaults use postValue, which works from any thread.
     */
    init {
        successBlock = { liveData.value = it }
        failureBlock = { liveData.errorLiveData.postValue(it) }
        exceptionBlock = { liveData.exceptionLiveData.postValue(it) }
    }

    /**
     * A null response changes nothing, and codes 4001, 1006 and 2006 never reach successBlock or
     * failureBlock. The response is returned unchanged.
     */
    private fun dispatchResponse(response: BaseResponse<T?>?): BaseResponse<T?>? {
        if (response == null) return null

        when (response.code) {
            // An exception thrown by the success block, including a replacement one, is reported
            // as a failure carrying its message.
            200 -> try {
                successBlock.invoke(response.data)
            } catch (e: Exception) {
                failureBlock.invoke(e.message)
            }
            4001 -> {
                LiveEventBus.get<String>("easy_wrong_over").post("")
            }
            1006 -> {
                LiveEventBus.get<String>("complete_daily_exam")
                    .post(Gson().toJson(response.data))
            }
            2006 -> {
                val appInstance: Application? = BaseApplication.instance.application
                if (appInstance != null) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
                    // Application context rather than an Activity.
                    val intent = Intent(appInstance, BindPhoneActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The data is written to JSON and read back as OpenIdInfoRsp, so any response
                    // type with matching fields can be passed as the extra.
                    intent.putExtra(
                        "wxData",
                        GsonUtils.fromJson(
                            GsonUtils.toJson(response.data),
                            OpenIdInfoRsp::class.java
                        ) as OpenIdInfoRsp?
                    )
                    appInstance.startActivity(intent)
                }
            }
            // These codes open the login screen and also report the server message, so observers
            // of errorLiveData still see the failure.
            2001, 2004 -> {
                val appInstance: Application? = BaseApplication.instance.application
                if (appInstance != null) {
                    val intent = Intent(appInstance, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    appInstance.startActivity(intent)
                }
                failureBlock.invoke(response.msg)
            }
            else -> {
                failureBlock.invoke(response.msg)
            }
        }
        return response
    }

    /**
     * This replaces the default, so liveData.value is no longer set on success unless the new
     * block sets it.
     */
    fun setSuccessBlock(block: (T?) -> Unit) { successBlock = block }

    /**
     * 发起请求
     * @param requestBlock 执行请求的代码
     */
    fun request(requestBlock: suspend CoroutineScope.() -> BaseResponse<T?>?) {
        // Whatever launchUI passes to the second lambda goes to exceptionBlock, and from there to
        // exceptionLiveData.
        viewModelScope.launchUI({ dispatchResponse(requestBlock()) }, { exceptionBlock.invoke(it) })
    }
}
