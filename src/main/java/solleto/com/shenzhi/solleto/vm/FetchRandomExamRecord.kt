/*
 * Converts caller JSON through NetUtils.toBody, then suspends on repository.getRandomExamRecord's
 * result.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.fetchRandomExamRecord(json: JSONObject) = repository.getRandomExamRecord(NetUtils.toBody(json))
