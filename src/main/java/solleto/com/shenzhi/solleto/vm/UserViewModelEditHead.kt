/*
 * Suspending wrapper that hands NetUtils.toBody(json) to repository.editHead; call it from a
 * coroutine.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.editHead(json: JSONObject) = repository.editHead(NetUtils.toBody(json))
