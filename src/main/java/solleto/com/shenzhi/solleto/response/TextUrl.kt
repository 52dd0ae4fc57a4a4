/*
 * Pairs name and url with isLoading and loadProgress state.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class TextUrl(
    var name: String = "",
    var url: String = "",
    var isLoading: Boolean = false,
    var loadProgress: Int = 0
) : Serializable
