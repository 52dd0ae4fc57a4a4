/*
 * Suspending extension converts the JSON with NetUtils.toBody, then sends it to
 * repository.shareWithdrawal.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun DistributionViewModel.withDrawRequest(json: JSONObject) =
    repository.shareWithdrawal(NetUtils.toBody(json))
