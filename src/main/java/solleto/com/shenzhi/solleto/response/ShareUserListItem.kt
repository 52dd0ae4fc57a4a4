/*
 * Describes a listed user by nickname, image and create_time text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ShareUserListItem(var id: Int = 0, var nickname: String = "", var image: String = "", var create_time: String = "") : Serializable
