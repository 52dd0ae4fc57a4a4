/*
 * A coupon; its amounts are strings, while term_time is a Long.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class Coupon(var id: Int = 0, var values: String = "", var name: String = "", var full_price: String = "", var term_time: Long = 0, var type: Int = 0) : Serializable
