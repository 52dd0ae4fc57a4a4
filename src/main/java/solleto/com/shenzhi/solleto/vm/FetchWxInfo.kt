/*
 * Converts caller JSON via NetUtils.toBody, then suspends on repository.getWxInfo's result.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.fetchWxInfo(json: JSONObject) = repository.getWxInfo(NetUtils.toBody(json))
