/*
 * Wraps a single agreement body text, which defaults to empty.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class AgreementRsp(var content: String = "") : Serializable
