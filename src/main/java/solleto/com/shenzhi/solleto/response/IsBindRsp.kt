/*
 * Wraps a single is_bind code as an Int, 0 by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class IsBindRsp(var is_bind: Int = 0) : Serializable
