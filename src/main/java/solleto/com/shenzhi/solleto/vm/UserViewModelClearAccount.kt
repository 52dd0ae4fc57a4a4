package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Arguments are evaluated first, so if NetUtils.toBody throws, repository.clearAccount is never
 * called.
 */
suspend fun UserViewModel.clearAccount(json: JSONObject) = repository.clearAccount(NetUtils.toBody(json))
