package solleto.com.shenzhi.solleto.response

import java.io.Serializable

/** Open: a group-buy order (PinOrderRsp.PinOrder) is passed on as an order. */
open class OrderRsp(
    var id: Int = 0,
    var number: Int = 0,
    var pay_osn: String = "",
    var pay_type: Int = 0,
    var price: String = "",
    var shop_id: Int = 0,
    var type: Int = 0,
    var status: Int? = null,
    var shop_info: ShopInfo = ShopInfo()
) : Serializable {
    data class ShopInfo(var icon: String = "", var name: String = "") : Serializable
}
