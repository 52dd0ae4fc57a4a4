package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OrderRsp(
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
