/*
 * Holds a room_id with status codes; back_status alone is nullable.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RoomBaseData(
    var back_status: Int? = null,
    var room_id: String = "",
    var status: Int = 0,
    var op_status: String = ""
) : Serializable
