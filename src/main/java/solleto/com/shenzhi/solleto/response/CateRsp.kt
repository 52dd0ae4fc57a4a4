/*
 * A category; defult is nullable, and isChecked is a mutable selection flag.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CateRsp(
    var id: Int = 0,
    var name: String = "",
    var type: Int = 0,
    var defult: Int? = 0,
    var isChecked: Boolean = false
) : Serializable
