/*
 * Suspending call that fetches the shop share user list from the view model's repository, sending
 * an empty JSONObject.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

class ShopShareUserListRequest(private val model: DistributionViewModel) {
    suspend operator fun invoke() = model.repository.getShopShareUserList(NetUtils.toBody(JSONObject()))
}
