/*
 * The result type is inferred from repository.getAffairsExamRecord, which receives
 * NetUtils.toBody(json).
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.getAffairsExamRecord(json: JSONObject) = repository.getAffairsExamRecord(NetUtils.toBody(json))
