/*
 * The JSON is converted first, so if NetUtils.toBody throws, repository.getAgreement is never
 * called.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.getAgreement(json: JSONObject) = repository.getAgreement(NetUtils.toBody(json))
