/*
 * A status code with notes and a type, all defaulted.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CheckStatusRsp(var status: Int = 0, var notes: String = "", var type: Int = 0) : Serializable
