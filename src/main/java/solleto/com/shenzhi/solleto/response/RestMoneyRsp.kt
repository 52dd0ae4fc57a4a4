/*
 * Wraps a single money value kept as text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RestMoneyRsp(var money: String = "") : Serializable
