/*
 * Holds openid, unionid, headimgurl and nickname strings, all empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class OpenIdInfoRsp(
    var openid: String = "",
    var unionid: String = "",
    var headimgurl: String = "",
    var nickname: String = ""
) : Serializable
