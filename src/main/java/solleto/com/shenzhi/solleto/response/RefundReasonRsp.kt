/*
 * Holds Content items of id and val; val needs backticks because it is a Kotlin keyword.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RefundReasonRsp(var content: ArrayList<Content> = arrayListOf()) : Serializable {
    data class Content(var id: Int = 0, var `val`: String = "") : Serializable
}
