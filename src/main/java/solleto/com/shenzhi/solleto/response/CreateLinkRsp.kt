/*
 * An item's id, name, icon and price string, all defaulted.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CreateLinkRsp(var id: Int = 0, var name: String = "", var icon: String = "", var price: String = "") : Serializable
