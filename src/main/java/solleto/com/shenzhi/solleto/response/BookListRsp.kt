/*
 * A book list screen: banners reused from HomeRsp, plus book Items, each with price as a string
 * and is_ping as an int flag.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class BookListRsp(
    var banner: ArrayList<HomeRsp.Banner> = arrayListOf(),
    var item: ArrayList<Item> = arrayListOf()
) : Serializable {
    data class Item(
        var id: Int = 0,
        var name: String = "",
        var icon: String = "",
        var price: String = "",
        var brief: String = "",
        var sales: Int = 0,
        var is_ping: Int = 0
    ) : Serializable
}
