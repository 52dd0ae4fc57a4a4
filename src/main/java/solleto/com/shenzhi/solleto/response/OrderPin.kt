package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OrderPin(
    var id: Int = 0,
    var is_self: Int = 0,
    var user_text: UserText? = null
) : Serializable {
    data class UserText(var id: Int = 0, var nickname: String = "", var image: String = "") : Serializable
}
