/*
 * Holds the app ID and communication key for the customer service integration.
 */
package solleto.com.shenzhi.solleto.common

object Service53Config {
    /**
     * 53客服appid
     */
    const val APPID = "YOUR_SERVICE53_APPID"

    /**
     * 53客服通讯秘钥
     */
    const val ARG = "YOUR_SERVICE53_ARG"
}
