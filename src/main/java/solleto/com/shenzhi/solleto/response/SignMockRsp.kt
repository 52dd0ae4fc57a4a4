/*
 * Wraps a single enroll_num count, 0 by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SignMockRsp(var enroll_num: Int = 0) : Serializable
