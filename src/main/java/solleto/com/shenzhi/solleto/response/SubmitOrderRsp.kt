/*
 * Pairs an Order id with payInfo typed as Any, so readers must cast it.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SubmitOrderRsp(var order: Order = Order(), var payInfo: Any? = null) : Serializable {
    data class Order(var id: Int = 0) : Serializable
}
