/*
 * Shared constants: three network timeouts as unitless Long values, a success code, default error
 * texts, and activity and fragment cache sizes.
 */
package solleto.com.shenzhi.solleto.mvvm.config

object Setting {
    const val CONNECT_TIME_OUT = 15L
    const val READ_TIME_OUT = 15L
    const val WRITE_TIME_OUT = 15L

    const val SUCCESS = 0

    const val UNKNOWN_ERROR = "未知异常"

    const val MESSAGE_EMPTY = "message is null"

    const val DATA_EMPTY = "data is null"

    const val ACTIVITY_CACHE_SIZE = 100

    const val FRAGMENT_CACHE_SIZE = 100

}
