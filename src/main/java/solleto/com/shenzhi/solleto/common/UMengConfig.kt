/*
 * Groups the keys and secrets for messaging, social sign-in, mini program, phone-vendor channels
 * and one-tap login setups in one object.
 */
package solleto.com.shenzhi.solleto.common

object UMengConfig {
    /**
     * Each const is inlined where it is used, so a changed value needs every module that reads it
     * rebuilt.
     */
    const val APPKEY = "YOUR_UMENG_APPKEY"

    const val OPPO_APPKEY = "YOUR_OPPO_APPKEY"

    const val MESSAGE_SECRET =
        "YOUR_UMENG_MESSAGE_SECRET"

    const val WECHATID = "YOUR_WECHAT_APPID"

    const val WECHATSECRET = "YOUR_WECHAT_SECRET"

    const val QQID = "YOUR_QQ_APPID"

    const val QQKEY = "YOUR_QQ_APPKEY"

    /**
     * 微信小程序原始id
     */
    const val MINI_GRAM_ID = "YOUR_MINI_PROGRAM_ID"

    /**
     * 小米AppID
     */
    const val XIAOMI_ID = "YOUR_XIAOMI_APPID"

    /**
     * 小米AppSecret
     */
    const val XIAOMI_SECRET = "YOUR_XIAOMI_SECRET"

    /**
     * 一键登录App Secret
     */
    const val ONELOGIN_SECRET = "YOUR_ONELOGIN_SECRET"

    const val OPPO_MASTERSECRET="YOUR_OPPO_MASTERSECRET"
}
