/*
 * Combines ShopData name and price with text money fields, Int share counts and Double zhuanhuan
 * values, as in DistributionOrderDetailRsp.Detail.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ShareLinkDetailRsp(
    var shop_data: ShopData = ShopData(),
    var commission: String = "",
    var money: String = "",
    var unsettled: String = "",
    var month_share: Int = 0,
    var sum_share: Int = 0,
    var month_zhuanhuan: Double = 0.0,
    var zhuanhuan: Double = 0.0
) : Serializable {
    data class ShopData(var name: String = "", var price: String = "") : Serializable
}
