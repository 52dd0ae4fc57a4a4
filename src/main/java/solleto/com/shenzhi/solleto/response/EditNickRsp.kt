/*
 * Wraps a single nickname string, empty by default, in a serializable reply.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class EditNickRsp(var nickname: String = "") : Serializable
