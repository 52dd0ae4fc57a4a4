/*
 * A book's detail page, with prices as strings and flags as ints. order reuses
 * ClassesDetailRsp.Order, and orderPing feeds AllPinGroupWindow. recommend is the only field that
 * may be null.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class BookDetailRsp(
    var id: Int = 0,
    var name: String = "",
    var icon: String = "",
    var images: ArrayList<String> = arrayListOf(),
    var price: String = "",
    var re_price: String = "",
    var vip_price: String = "",
    var pin_price: String = "",
    var pin_num: Int = 0,
    var sales: Int = 0,
    var synopsis: String = "",
    var content: String = "",
    var forward: String = "",
    var collect: Int = 0,
    var is_vip: Int = 0,
    var is_ping: Int = 0,
    var order: ClassesDetailRsp.Order = ClassesDetailRsp.Order(),
    var orderPing: ArrayList<OrderPin> = arrayListOf(),
    var recommend: ArrayList<RecommendBook>? = null
) : Serializable
