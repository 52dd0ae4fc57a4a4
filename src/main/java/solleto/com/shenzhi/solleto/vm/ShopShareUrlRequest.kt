/*
 * Suspending call that fetches the shop share URL from the view model's repository, sending an
 * empty JSONObject.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

class ShopShareUrlRequest(private val model: DistributionViewModel) {
    suspend operator fun invoke() = model.repository.getShopShareUrl(NetUtils.toBody(JSONObject()))
}
