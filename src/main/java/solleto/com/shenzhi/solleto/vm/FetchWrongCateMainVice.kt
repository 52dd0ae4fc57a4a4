/*
 * Converts caller JSON via NetUtils.toBody, then suspends on repository.getWrongCateMainVice's
 * returned result.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.fetchWrongCateMainVice(json: JSONObject) =
    repository.getWrongCateMainVice(NetUtils.toBody(json))
