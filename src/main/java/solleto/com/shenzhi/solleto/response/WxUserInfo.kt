/*
 * Pairs a UserInfo.User with a token, both empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class WxUserInfo(
    var userInfo: UserInfo.User = UserInfo.User(),
    var token: String = ""
) : Serializable
