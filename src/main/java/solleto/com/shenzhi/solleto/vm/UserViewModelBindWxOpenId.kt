package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Suspending, so call it from a coroutine; its return type is inferred from
 * repository.bindWxOpenId.
 */
suspend fun UserViewModel.bindWxOpenId(json: JSONObject) = repository.bindWxOpenId(NetUtils2.toBody(json))
