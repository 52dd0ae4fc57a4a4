/*
 * Combines one Order, an OrderRsp.ShopInfo with icon and name, and Mail, whose nullable Result
 * holds a Trace list of time and status pairs.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OrderDetailRsp(
    var order: Order = Order(),
    var shop: OrderRsp.ShopInfo = OrderRsp.ShopInfo(),
    var mail: Mail = Mail()
) : Serializable {
    /**
     * Money fields price, in_price, mail_price and re_price are text, and create_time is Long,
     * whereas OrderListRsp keeps create_time as text.
     */
    data class Order(
        var id: Int = 0,
        var status: Int = 0,
        var type: Int = 0,
        var shop_id: Int = 0,
        var address_id: Int = 0,
        var pay_type: Int = 0,
        var price: String = "",
        var name: String = "",
        var mobile: String = "",
        var address: String = "",
        var area_text: String = "",
        var create_time: Long = 0,
        var in_price: String = "",
        var mail_price: String = "",
        var re_price: String = "",
        var number: Int = 0,
        var pay_osn: String = ""
    ) : Serializable

    /**
     * result defaults to null, so code reading expName or the trace list must check it first.
     */
    data class Mail(var result: Result? = null) : Serializable {
        data class Result(
            var expName: String = "",
            var logo: String = "",
            var number: String = "",
            var deliverystatus: String = "",
            var list: ArrayList<Trace> = arrayListOf()
        ) : Serializable

        data class Trace(var time: String = "", var status: String = "") : Serializable
    }
}
