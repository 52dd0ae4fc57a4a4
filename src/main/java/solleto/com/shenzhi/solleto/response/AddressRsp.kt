package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class AddressRsp(
    var id: Int = 0,
    var name: String = "",
    var mobile: String = "",
    var province: Int = 0,
    var city: Int = 0,
    var area: Int = 0,
    var area_text: String = "",
    var address: String = "",
    var default: Int = 0
) : Serializable
