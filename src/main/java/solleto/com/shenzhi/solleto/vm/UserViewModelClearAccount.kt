package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Arguments are evaluated first, so if NetUtils2.toBody throws, repository.clearAccount is never
 * called.
 */
suspend fun UserViewModel.clearAccount(json: JSONObject) = repository.clearAccount(NetUtils2.toBody(json))
