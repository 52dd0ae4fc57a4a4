package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The JSON goes through NetUtils.toBody before the repository call, and this suspends until it
 * returns.
 */
suspend fun UserViewModel.fetchTeacherQr(json: JSONObject) = repository.getTeacherQr(NetUtils.toBody(json))
