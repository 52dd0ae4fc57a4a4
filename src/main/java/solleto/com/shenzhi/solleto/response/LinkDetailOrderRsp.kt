/*
 * Holds a list of LinkDetailOrderItem entries, each with id, name, price text, a status code and
 * create_time text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LinkDetailOrderRsp(var list: ArrayList<LinkDetailOrderItem> = arrayListOf()) : Serializable {
    data class LinkDetailOrderItem(var id: Int = 0, var name: String = "", var price: String = "", var status: Int = 0, var create_time: String = "") : Serializable
}
