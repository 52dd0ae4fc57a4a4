package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Suspends, so call from a coroutine; the JSON passes through NetUtils.body first.
 */
suspend fun DistributionViewModel.searchShopShareUrlRequest(json: JSONObject) =
    repository.searchShopShareUrl(NetUtils.toBody(json))
