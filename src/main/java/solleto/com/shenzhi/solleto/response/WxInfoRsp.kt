/*
 * A WeChat nickname and avatar, both empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class WxInfoRsp(var wx_nickname: String = "", var wx_avatar: String = "") : Serializable
