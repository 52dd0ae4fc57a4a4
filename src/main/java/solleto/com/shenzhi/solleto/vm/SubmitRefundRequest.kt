package solleto.com.shenzhi.solleto.vm

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun OrderViewModel.submitRefundRequest(json: JsonObject): BaseResponse<Any> {
    // Serialized with Gson, then sent as the body with NetUtils' media type.
    val toJson = GsonUtils.toJson(json)
    val body = toJson.toRequestBody(NetUtils.getMediaType())
    return repository.submitRefund(body)
}
