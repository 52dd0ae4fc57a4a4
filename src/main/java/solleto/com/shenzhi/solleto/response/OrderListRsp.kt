/*
 * Holds a list of OrderItem rows with price and create_time kept as text and a status code.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OrderListRsp(var list: ArrayList<OrderItem> = arrayListOf()) : Serializable {
    data class OrderItem(var id: Int = 0, var name: String = "", var price: String = "", var status: Int = 0, var create_time: String = "") : Serializable
}
