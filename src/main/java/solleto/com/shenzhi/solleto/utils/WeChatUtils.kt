/*
 * Checks whether WeChat is installed and supplies a device id that is generated once, then reused
 * from UserCache.
 */
package solleto.com.shenzhi.solleto.utils

import com.blankj.utilcode.util.AppUtils
import solleto.com.shenzhi.solleto.cache.UserCache
import java.util.UUID

object WeChatUtils {

    fun isWeChatInstalled(): Boolean = AppUtils.isAppInstalled("com.tencent.mm")

    /**
     * Removing the four dashes leaves the UUID's 32 hex digits.
     */
    fun generateDeviceId(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * The id kept in UserCache, made once on first use.
     */
    fun getDeviceId(): String {
        if (UserCache.deviceId.isEmpty()) {
            UserCache.deviceId = generateDeviceId()
        }
        return UserCache.deviceId
    }
}
