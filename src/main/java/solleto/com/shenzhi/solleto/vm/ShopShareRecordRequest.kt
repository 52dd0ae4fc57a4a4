/*
 * Invoking this object fetches shop share records through the view model's repository.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject

import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The JSON is converted only at invoke time, so later edits still apply.
 */
class ShopShareRecordRequest(private val model: DistributionViewModel, private val json: JSONObject) {
    suspend operator fun invoke() = model.repository.getShopShareRecord(NetUtils.toBody(json))
}
