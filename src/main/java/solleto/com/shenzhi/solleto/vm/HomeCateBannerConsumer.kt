/*
 * Returns a callback that stores each home response, null included, in homeCateBannerLiveData.
 */
package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.response.HomeRsp

internal fun HomeViewModel.homeCateBannerConsumer(): (HomeRsp?) -> Unit = { rsp ->
    homeCateBannerLiveData.value = rsp
}
