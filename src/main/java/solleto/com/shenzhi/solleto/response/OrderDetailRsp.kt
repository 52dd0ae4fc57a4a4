package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OrderDetailRsp(
    var order: Order = Order(),
    var shop: OrderRsp.ShopInfo = OrderRsp.ShopInfo(),
    var mail: Mail? = null
) : Serializable {
    data class Order(
        var id: Int = 0,
        var status: Int = 0,
        var type: Int = 0,
        var name: String = "",
        var mobile: String = "",
        var address: String = "",
        var area_text: String = "",
        var create_time: String = "",
        var in_price: String = "",
        var mail_price: String = "",
        var re_price: String = "",
        var number: Int = 0,
        var pay_osn: String = ""
    ) : Serializable

    data class Mail(var result: Result = Result()) : Serializable {
        data class Result(
            var expName: String = "",
            var logo: String = "",
            var number: String = "",
            var deliverystatus: Int = 0,
            var list: ArrayList<Trace> = arrayListOf()
        ) : Serializable

        data class Trace(var time: String = "", var status: String = "") : Serializable
    }
}
