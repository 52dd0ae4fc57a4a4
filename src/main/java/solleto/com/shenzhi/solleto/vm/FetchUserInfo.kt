package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The caller's JSONObject is converted by NetUtils.toBody, then passed to the repository's
 * getUserInfo.
 */
suspend fun UserViewModel.fetchUserInfo(json: JSONObject) = repository.getUserInfo(NetUtils.toBody(json))
