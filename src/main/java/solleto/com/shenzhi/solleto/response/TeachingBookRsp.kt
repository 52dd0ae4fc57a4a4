/*
 * Holds TeachingBookSub rows of id, name, icon and price, with price kept as text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class TeachingBookRsp(var list: ArrayList<TeachingBookSub> = arrayListOf()) : Serializable {
    data class TeachingBookSub(
        var id: Int = 0,
        var name: String = "",
        var icon: String = "",
        var price: String = ""
    ) : Serializable
}
