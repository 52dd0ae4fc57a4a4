/*
 * Converts the JSON with NetUtils.toBody, then suspends on repository.editNick.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.editNick(json: JSONObject) = repository.editNick(NetUtils.toBody(json))
