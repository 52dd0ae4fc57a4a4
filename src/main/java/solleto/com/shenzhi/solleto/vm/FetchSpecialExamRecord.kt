package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * The return type is inferred from the repository method, so it changes with that signature.
 */
suspend fun UserViewModel.fetchSpecialExamRecord(json: JSONObject) = repository.getSpecialExamRecord(NetUtils2.toBody(json))
