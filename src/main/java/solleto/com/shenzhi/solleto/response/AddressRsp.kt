/*
 * A postal address record; every field has a default, so an empty instance can be built with no
 * arguments.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class AddressRsp(
    var id: Int = 0,
    var name: String = "",
    var mobile: String = "",
    var province: String = "",
    var city: String = "",
    var area: String = "",
    var area_text: String = "",
    var address: String = "",
    var default: Int = 0
) : Serializable
