/*
 * Carries one order's details: despite its name, list holds a single Detail, which pairs a Shop
 * and a UserInfo.User with share counts and amounts.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class DistributionOrderDetailRsp(var list: Detail = Detail()) : Serializable {
    /**
     * Amounts are kept as text, the zhuanhuan values as Double, and times as Long.
     */
    data class Detail(
        var status: Int = 0,
        var shop: Shop = Shop(),
        var user: UserInfo.User = UserInfo.User(),
        var month_share: Int = 0,
        var sum_share: Int = 0,
        var month_zhuanhuan: Double = 0.0,
        var zhuanhuan: Double = 0.0,
        var order_money: String = "",
        var money: String = "",
        var order_sn: String = "",
        var create_time: Long = 0,
        var update_time: Long = 0
    ) : Serializable
}
