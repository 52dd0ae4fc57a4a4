package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Suspending, so call it from a coroutine; its return type is inferred from
 * repository.bindWXopenid.
 */
suspend fun UserViewModel.bindWxOpenId(json: JSONObject) = repository.bindWXopenid(NetUtils.toBody(json))
