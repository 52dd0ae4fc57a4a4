/*
 * Wraps one Data block holding a code and msg alongside room, token and user fields, all text
 * except code.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LivingRsp(var data: Data = Data()) : Serializable {
    data class Data(
        var code: Int = 0,
        var msg: String = "",
        var room_code: String = "",
        var prefix: String = "",
        var room_id: String = "",
        var token: String = "",
        var user_id: String = "",
        var user_name: String = "",
        var user_avatar: String = ""
    ) : Serializable
}
