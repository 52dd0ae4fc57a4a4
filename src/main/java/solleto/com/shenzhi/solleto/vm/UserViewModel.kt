package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.UserRepository
import solleto.com.shenzhi.solleto.response.UserInfo

/**
 * The logged-in user's requests.
 */
class UserViewModel : BaseViewModel<UserRepository>() {

    /** The user's profile (appapi/user/getUserInfo). */
    val userInfoData = CommonLiveData<UserInfo>()

    fun userData() = userInfoData

    fun requestUserInfo() {
        superLaunch(userInfoData) {
            request { fetchUserInfo(JSONObject()) }
        }
    }

    /** Fetches the profile and keeps it in UserCache, then posts it. */
    fun refreshUser() {
        superLaunch(userInfoData) {
            request { fetchUserInfo(JSONObject()) }
            setSuccessBlock {
                UserCache.updateUserInfo(it)
                userInfoData.value = it
            }
        }
    }
}
