package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PinOrderRsp(var list: ArrayList<PinOrder> = arrayListOf()) : Serializable {
    data class PinOrder(
        var id: Int = 0,
        var number: Int = 0,
        var price: String = "",
        var status: Int = 0,
        var shop_info: OrderRsp.ShopInfo = OrderRsp.ShopInfo()
    ) : Serializable
}
