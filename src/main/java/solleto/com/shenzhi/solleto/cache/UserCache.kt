/*
 * Keeps the signed-in user's profile, session token, membership expiry and assorted app settings
 * in one SharedPreferences file through SPUtils, all exposed on the companion object so callers
 * never create an instance. Login responses, WeChat login results and profile refreshes write the
 * same shared keys, and clearUserInfo resets them. isLogin and isVip read those keys back.
 * Structured values such as categories, a city and lists are stored as JSON text and parsed again
 * on every read. No field holds a value in memory, so each read reflects the latest put.
 */
package solleto.com.shenzhi.solleto.cache

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.LoginRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.response.UserInfo
import solleto.com.shenzhi.solleto.response.WxUserInfo
import java.text.SimpleDateFormat

class UserCache {

    companion object {


        /**
         * A getter rather than a stored field, so each use calls SPUtils.getInstance again with
         * the same file name.
         */
        private val sp get() = SPUtils.getInstance("shenzhi_education")

        /**
         * These key strings are shared by the save, update and clear methods. Changing a value
         * leaves data already stored under the old key unreachable.
         */
        val LAST_PHONE = "last_mobile"
        val PUSH_TOKEN = "push_token"
        val USER_ID = "user_id"
        val PHONE = "mobile"
        val HEAD = "head"
        val NICK = "nick"
        val IS_SHARE = "is_share"
        val SHARE_CODE = "share_code"
        val WX_NICK = "wx_nick"
        val WX_HEAD = "wx_head"
        val WX_USER_ID = "wx_user_id"
        val TOKEN = "mToken"
        val VIP_TIME = "vip_time"


        fun saveLastPhone(phone: String) {
            sp.put(LAST_PHONE, phone)
        }

        fun savePushToken(deviceToken: String) {
            sp.put(PUSH_TOKEN, deviceToken)
        }

        fun getLastPhone(): String {
            return sp.getString(LAST_PHONE)
        }

        fun getPushToken(): String {
            return sp.getString(PUSH_TOKEN)
        }

        /**
         * The session counts as active only while a non-empty token is stored. clearUserInfo
         * writes an empty token, which makes this false.
         */
        fun isLogin(): Boolean {
            return getToken().length > 0
        }

        // VIP_TIME is stored in seconds
        fun isVip(): Boolean {
            // Milliseconds are cut down to whole seconds before comparing. For example,
            // 1,700,000,000,500 ms becomes 1,700,000,000, which still counts as VIP when it equals
            // the stored value. After clearUserInfo the stored 0 makes this false.
            return System.currentTimeMillis() / 1000 <= sp.getLong(VIP_TIME)
        }

        /**
         * A null response writes nothing. A null userInfo still writes id 0 and VIP time 0.
         * IS_SHARE and the WeChat keys are left untouched, so they keep whatever updateUserInfo
         * last stored.
         */
        fun saveUserInfo(rsp: LoginRsp?) {
            rsp?.apply {
                sp.put(USER_ID, userInfo?.id ?: 0)
                sp.put(HEAD, userInfo?.image)
                sp.put(NICK, userInfo?.nickname)
                sp.put(SHARE_CODE, userInfo?.share_code)

                sp.put(PHONE, userInfo?.mobile)
                // isLogin depends on this write, because the token is taken from the nested token
                // object.
                sp.put(TOKEN, token?.token)
                sp.put(VIP_TIME, userInfo?.vip_last_time ?: 0L)
            }
        }

        /**
         * Writes the same keys as saveUserInfo, but the token is a plain string field and userInfo
         * is read without null checks.
         */
        fun saveWxUserInfo(info: WxUserInfo?) {
            info?.apply {
                sp.put(USER_ID, info.userInfo.id)
                sp.put(HEAD, info.userInfo.image)
                sp.put(NICK, info.userInfo.nickname)
                sp.put(SHARE_CODE, info.userInfo.share_code)

                sp.put(PHONE, info.userInfo.mobile)
                sp.put(TOKEN, info.token)
                sp.put(VIP_TIME, info.userInfo.vip_last_time)
            }
        }

        /**
         * Refreshes the profile without touching TOKEN, so the session survives. Apart from
         * clearUserInfo, this is the only method that writes IS_SHARE and the WeChat keys.
         */
        fun updateUserInfo(info: UserInfo?) {

            info?.apply {
                sp.put(USER_ID, info.user.id)
                sp.put(HEAD, info.user.image)
                sp.put(NICK, info.user.nickname)
                sp.put(IS_SHARE, info.user.is_share)
                sp.put(SHARE_CODE, info.user.share_code)

                // When wx_info is absent, each WeChat field is stored as an empty string, the same
                // value clearUserInfo writes.
                sp.put(WX_NICK, info.user.wx_info?.wx_nickname?.toString() ?: "")
                sp.put(WX_HEAD, info.user.wx_info?.wx_avatar?.toString() ?: "")
                sp.put(WX_USER_ID, info.user.wx_info?.id?.toString() ?: "")

                sp.put(PHONE, info.user.mobile)
                sp.put(VIP_TIME, info.user.vip_last_time)
            }

        }

        /**
         * Overwrites the profile keys with empty or zero values instead of removing them.
         * LAST_PHONE, PUSH_TOKEN and the settings properties below are kept, so the last phone
         * number survives logout.
         */
        fun clearUserInfo() {
            sp.put(USER_ID, 0)
            sp.put(HEAD, "")
            sp.put(NICK, "")
            sp.put(IS_SHARE, 0)
            sp.put(SHARE_CODE, "")

            sp.put(WX_NICK, "")
            sp.put(WX_HEAD, "")
            sp.put(WX_USER_ID, "")

            sp.put(PHONE, "")
            sp.put(TOKEN, "")
            sp.put(VIP_TIME, 0L)
        }

        /**
         * Expects seconds, the unit that isVip and getVipLastTime assume.
         */
        fun updateVipTime(l: Long) {
            sp.put(VIP_TIME, l)
        }

        fun getUserId(): Int = sp.getInt(USER_ID)

        fun getToken(): String = sp.getString(TOKEN)

        fun getWxHead(): String? = sp.getString(WX_HEAD)

        /**
         * The stored seconds are multiplied by 1000 because SimpleDateFormat takes milliseconds,
         * and the device time zone is used. With 0 stored, this still returns the epoch day, not
         * an empty string.
         */
        fun getVipLastTime(): String =
            SimpleDateFormat("yyyy-MM-dd").format(sp.getLong(VIP_TIME) * 1000)

        fun getUserPhone(): String? = sp.getString(PHONE)

        fun getNickName(): String? = sp.getString(NICK)

        fun getHeadImg(): String? = sp.getString(HEAD)

        fun getShareCode(): String? = sp.getString(SHARE_CODE)

        fun getIsShare(): Int = sp.getInt(IS_SHARE)

        fun getWxUserId(): String? = sp.getString(WX_USER_ID)

        fun getWxNick(): String? = sp.getString(WX_NICK)


        /**
         * Returns true until something writes false. These settings use literal keys that are not
         * part of the constant list above.
         */
        var isFirstOpen get() = sp.getBoolean("first_open", true)
            set(value) {
                sp.put("first_open", value)
            }

        var hasAgreePrivacy get() = sp.getBoolean("has_agree_privacy", false)
            set(value) {
                sp.put("has_agree_privacy", value)
            }

        var curPaperId get() = sp.getInt("cur_paper_id", 0)
            set(value) {
                sp.put("cur_paper_id", value)
            }

        var hasPaperExam get() = sp.getBoolean("has_paper_exam", false)
            set(value) {
                sp.put("has_paper_exam", value)
            }

        var curPaperCate get() = sp.getInt("cur_paper_cate", 0)
            set(value) {
                sp.put("cur_paper_cate", value)
            }

        var hasExercise get() = sp.getBoolean("has_exercise", false)
            set(value) {
                sp.put("has_exercise", value)
            }


        var speExamId get() = sp.getInt("exercise_id", 0)
            set(value) {
                sp.put("exercise_id", value)
            }

        var speExamLevel get() = sp.getInt("exercise_level", 0)
            set(value) {
                sp.put("exercise_level", value)
            }

        /**
         * Returns 200 until a value has been written.
         */
        var checkCount get() = sp.getInt("check_count", 200)
            set(value) {
                sp.put("check_count", value)
            }

        /**
         * Plain string passthroughs with no default beyond what SPUtils returns for a missing key.
         */
        var modelName: String
            get() = sp.getString("model_name")
            set(value) {
                sp.put("model_name", value)
            }

        var deviceId: String
            get() = sp.getString("device_id")
            set(value) {
                sp.put("device_id", value)
            }

        var brandName: String
            get() = sp.getString("brand_name")
            set(value) {
                sp.put("brand_name", value)
            }

        /**
         * Stored as Gson JSON. An unset key reads back as empty text, which Gson parses to null.
         * Assigning null stores "null", which also reads back as null.
         */
        var lastCate: CateRsp?
            get() = GsonUtils.fromJson(sp.getString("last_cate"), CateRsp::class.java)
            set(value) {
                sp.put("last_cate", GsonUtils.toJson(value))
            }

        var curSubCate: SubCateRsp?
            get() = GsonUtils.fromJson(sp.getString("current_cate"), SubCateRsp::class.java)
            set(value) {
                sp.put("current_cate", GsonUtils.toJson(value))
            }


        /**
         * Returns 15 until a value has been written.
         */
        var examQuesNum get() = sp.getInt("cur_exam_ques_num", 15)
            set(value) {
                sp.put("cur_exam_ques_num", value)
            }

        /**
         * Returns 1 until a value has been written.
         */
        var examMode get() = sp.getInt("cur_exam_mode", 1)
            set(value) {
                sp.put("cur_exam_mode", value)
            }

        /**
         * Each read parses a fresh list, so changing the returned list does not persist. To keep a
         * change, read the list, change it and assign it back, for example val l = loadFileNames;
         * l.add(name); loadFileNames = l.
         */
        var loadFileNames: ArrayList<String>
            set(value) {
                sp.put("load_file_names", com.blankj.utilcode.util.GsonUtils.toJson(value))
            }
            get() {
                val str = sp.getString("load_file_names")
                return if (str.isNullOrEmpty()) ArrayList() else com.blankj.utilcode.util.GsonUtils.fromJson(
                    str,
                    object : TypeToken<ArrayList<String>>() {}.type
                )
            }

        /**
         * Follows the same pattern as loadFileNames. Adding to searchWords directly is lost unless
         * the list is assigned back.
         */
        var searchWords: ArrayList<String>
            set(value) {
                sp.put("search_history", com.blankj.utilcode.util.GsonUtils.toJson(value))
            }
            get() {
                val str = sp.getString("search_history")
                return if (str.isNullOrEmpty()) ArrayList() else com.blankj.utilcode.util.GsonUtils.fromJson(
                    str,
                    object : TypeToken<ArrayList<String>>() {}.type
                )
            }

        /**
         * Stored as JSON and read back as null when unset, like lastCate.
         */
        var lastCity: CityRsp.Area?
            get() = GsonUtils.fromJson(sp.getString("last_city"), CityRsp.Area::class.java)
            set(value) {
                sp.put("last_city", GsonUtils.toJson(value))
            }

        /**
         * Holds the whole list as one JSON array, and an empty or unset key yields an empty list.
         */
        var lastSubCates: ArrayList<SubCateRsp>
            set(value) {
                sp.put("last_sub_cates", com.blankj.utilcode.util.GsonUtils.toJson(value))
            }
            get() {
                val str = sp.getString("last_sub_cates")
                return if (str.isNullOrEmpty()) ArrayList() else com.blankj.utilcode.util.GsonUtils.fromJson(
                    str,
                    object : TypeToken<ArrayList<SubCateRsp>>() {}.type
                )
            }

        /**
         * Follows the same read-modify-assign pattern as the other list properties.
         */
        var showAdvertiseIds: ArrayList<Int>
            get() {
                val result = sp.getString("show_advertise_ids")
                return if (result.isNullOrEmpty()) {
                    ArrayList()
                } else {
                    com.blankj.utilcode.util.GsonUtils.fromJson(
                        result,
                        object : TypeToken<ArrayList<Int>>() {}.type
                    )
                }
            }
            set(value) {
                sp.put("show_advertise_ids", com.blankj.utilcode.util.GsonUtils.toJson(value))
            }

        var showAdvertiseDay: String
            get() = sp.getString("show_advertise_day", "")
            set(value) {
                sp.put("show_advertise_day", value)
            }

        /**
         * The setter accepts null, but the getter supplies an empty-string default for a missing
         * key.
         */
        var netInAppUri: String?
            get() = sp.getString("net_in_app_uri", "")
            set(value) {
                sp.put("net_in_app_uri", value)
            }

        var nearCities: String
            get() = sp.getString("near_city")
            set(value) {
                sp.put("near_city", value)
            }

        /**
         * Written with Gson but read with org.json. Reading therefore requires that the setter has
         * stored a map first, because JSONObject rejects empty text with a JSONException.
         */
        var pushEnterExtra: Map<String, String>
            get() {
                val jsonStr = sp.getString("push_enter_extra")
                val jsonObj = JSONObject(jsonStr)
                val it = jsonObj.keys()
                val map = HashMap<String, String>()
                while (it.hasNext()) {
                    val key = it.next()
                    // Every value must be a JSON string, since each one is cast to String.
                    val value = jsonObj.get(key) as String
                    map[key] = value
                }
                return map
            }
            set(value) {
                sp.put("push_enter_extra", Gson().toJson(value))
            }

        /**
         * Kept separate from pushEnterExtra, so storing the map does not change this flag.
         */
        var isPushEnter get() = sp.getBoolean("is_push_enter", false)
            set(value) {
                sp.put("is_push_enter", value)
            }

        /**
         * Returns an empty string until a value has been set.
         */
        var vp53VisitorId: String
            get() = sp.getString("vp53VisitorId", "")
            set(value) {
                sp.put("vp53VisitorId", value)
            }


    }

}
