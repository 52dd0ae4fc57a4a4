package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OrderPin(
    var id: Int = 0,
    var is_self: Int = 0,
    var user_text: UserText? = null,
    /** People still missing, and the end of the group buy (epoch seconds), for the countdown. */
    var surplus_num: Int = 0,
    var end_time: Long = 0
) : Serializable {
    data class UserText(var id: Int = 0, var nickname: String = "", var image: String = "") : Serializable
}
