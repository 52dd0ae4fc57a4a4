/*
 * Holds a profile reply: the user, whose WeChat details are the only nullable field, and banners
 * of the home reply's type. Every field has a default, so UserInfo() builds an empty profile.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class UserInfo(
    var user: User = User(),
    var banner: ArrayList<HomeRsp.Banner> = arrayListOf()
) : Serializable {
    data class User(
        var id: Int = 0,
        var image: String = "",
        var nickname: String = "",
        var mobile: String = "",
        var share_code: String = "",
        var is_share: Int = 0,
        var vip_last_time: Long = 0,
        var wx_info: WxInfo? = null
    ) : Serializable

    data class WxInfo(
        var id: Int = 0,
        var wx_nickname: String = "",
        var wx_avatar: String = ""
    ) : Serializable
}
