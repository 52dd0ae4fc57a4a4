package solleto.com.shenzhi.solleto.vm

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Takes a Gson JsonObject rather than org.json, so GsonUtils serializes it instead of
 * NetUtils2.toBody.
 */
suspend fun OrderViewModel.goEvaluateRequest(json: JsonObject): BaseResponse<Any> {
    return repository.setUserEvaluate(
        GsonUtils.toJson(json).toRequestBody(
            NetUtils2.getMediaType()
        )
    )
}
