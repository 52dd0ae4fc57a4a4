/*
 * Pairs a nullable UserInfo.User with a nullable Token wrapper around the token string.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LoginRsp(
    var userInfo: UserInfo.User? = null,
    var token: Token? = null
) : Serializable {
    data class Token(var token: String = "") : Serializable
}
