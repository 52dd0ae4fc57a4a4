/*
 * A list of coupon entries; each entry's term_time is a string, while the nested Coupon keeps it
 * as a Long.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CouponRsp(var list: ArrayList<Item> = arrayListOf()) : Serializable {
    data class Item(
        var id: Int = 0,
        var name: String = "",
        var values: String = "",
        var full_price: String = "",
        var term_time: String = "",
        var coupons_text: Coupon = Coupon()
    ) : Serializable
}
