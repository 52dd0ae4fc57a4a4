/*
 * Holds seven text fields, including sign; package needs backticks because it is a Kotlin keyword.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PayInfo(
    var appid: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var `package`: String = "",
    var noncestr: String = "",
    var timestamp: String = "",
    var sign: String = ""
) : Serializable
