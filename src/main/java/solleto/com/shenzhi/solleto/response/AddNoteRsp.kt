/*
 * Serializable response that holds one Note, an empty Note by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class AddNoteRsp(
    var data: Note = Note()
) : Serializable
