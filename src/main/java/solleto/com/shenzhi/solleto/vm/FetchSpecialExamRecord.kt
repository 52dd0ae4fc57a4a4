/*
 * Converts caller JSON through NetUtils.toBody, then suspends on repository.getSpecialExamRecord's
 * result.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.fetchSpecialExamRecord(json: JSONObject) = repository.getSpecialExamRecord(NetUtils.toBody(json))
