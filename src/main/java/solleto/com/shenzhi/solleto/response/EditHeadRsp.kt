/*
 * Wraps a single image string, empty by default, in a serializable reply.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class EditHeadRsp(var image: String = "") : Serializable
