/*
 * Describes a note by content, list_id, user_id, a type code and create_time text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class Note(
    var id: Int = 0,
    var content: String = "",
    var list_id: Int = 0,
    var user_id: Int = 0,
    var type: Int = 0,
    var create_time: String = ""
) : Serializable
