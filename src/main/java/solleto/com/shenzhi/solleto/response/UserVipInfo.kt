/*
 * Holds a membership reply: the user's VIP flag with a text and a Long time field, and the list of
 * price options offered.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class UserVipInfo(
    var user: User = User(),
    var vipPrice: ArrayList<VipPrice> = arrayListOf()
) : Serializable {
    data class User(var is_vip: Int = 0, var vip_time: String = "", var vip_last_time: Long = 0) : Serializable

    data class VipPrice(var id: Int = 0, var name: String = "", var price: String = "", var re_price: String = "") : Serializable
}
