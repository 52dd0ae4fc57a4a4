/*
 * Sends the login-related requests (SMS code, phone or token login, WeChat authorization and phone
 * binding, password reset and change, logout) through LoginRepository, and exposes each result as
 * a CommonLiveData. Every method builds a JSON body, then calls superLaunch with the target
 * LiveData and a request block that calls the matching repository method. Some methods also set a
 * success block that hands the response to repository.setSuccess along with this view model and
 * the same LiveData. Each LiveData field is shared state that views observe, and some fields are
 * fed by more than one method.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.LoginRepository
import solleto.com.shenzhi.solleto.response.LoginRsp
import solleto.com.shenzhi.solleto.response.OpenIdInfoRsp
import solleto.com.shenzhi.solleto.utils.NetUtils
import solleto.com.shenzhi.solleto.utils.WeChatUtils

/**
 * @desc    : 登录、短信验证码、密码相关请求
 */
class LoginViewModel : BaseViewModel<LoginRepository>() {

    /**
     * 短信验证码
     */
    val smsData = CommonLiveData<Any>()

    /**
     * The type parameter is sent as an Int, while login sends its type as a String.
     */
    fun sendSmsCode(phone: String, type: Int) {
        val jo = JSONObject()
        jo.put("mobile", phone)
        jo.put("type", type)
        jo.put("dev_id", WeChatUtils.getDeviceId())
        val req = RequestBody.create(NetUtils.getMediaType(), jo.toString())
        // The result goes to smsData through repository.setSuccess rather than being handled here.
        superLaunch(smsData) {
            request { repository.smsCode(req) }
            setSuccessBlock {
                repository.setSuccess(it, this@LoginViewModel, smsData)
            }
        }
    }


    /**
     * 登录
     */
    val loginData = CommonLiveData<LoginRsp>()

    /**
     * 登录
     */
    fun login(phone: String, code: String, pwd: String, loginType: Int) {
        val jo = JSONObject()
        jo.put("mobile", phone)
        // Only loginType 1 sends the SMS code; any other value sends the password instead. For
        // example, loginType 2 gives mobile, password, type "2" and dev_id, and the code argument
        // is dropped.
        if (loginType == 1) {
            jo.put("code", code)
        } else {
            jo.put("password", pwd)
        }
        jo.put("type", loginType.toString())
        jo.put("dev_id", WeChatUtils.getDeviceId())
        val req = RequestBody.create(NetUtils.getMediaType(), jo.toString())
        // login and umengLogin both pass loginData, so one observer receives the result of either
        // login path.
        superLaunch(loginData) {
            request { repository.login(req) }
            setSuccessBlock {
                repository.setSuccess(it, this@LoginViewModel, loginData)
            }
        }
    }

    /**
     * 友盟登录
     */
    fun umengLogin(token: String) {
        val jo = JSONObject()
        // The body carries a token and no mobile number, but it still goes through
        // repository.login.
        jo.put("type", 6)
        jo.put("system_type", 1)
        jo.put("token", token)
        jo.put("dev_id", WeChatUtils.getDeviceId())
        val requestBody = RequestBody.create(NetUtils.getMediaType(), jo.toString())
        superLaunch(loginData) {
            request { repository.login(requestBody) }
            setSuccessBlock {
                repository.setSuccess(it, this@LoginViewModel, loginData)
            }
        }
    }


    /**
     * 微信授权信息
     */
    val wxOpenInfo = CommonLiveData<Any>()

    /**
     * 获取微信授权信息
     */
    fun wxGetUserInfo(wxCode: String) {
        val jo = JSONObject()
        jo.put("code", wxCode)
        jo.put("dev_id", WeChatUtils.getDeviceId())
        // This builds the same kind of body as RequestBody.create, using the Kotlin extension
        // form.
        val req = jo.toString().toRequestBody(NetUtils.getMediaType())
        superLaunch(wxOpenInfo) {
            request { repository.wxGetUserInfo(req) }
            setSuccessBlock {
                repository.setSuccess(it, this@LoginViewModel, wxOpenInfo)
            }
        }
    }

    /**
     * 绑定微信手机号
     * [wxData] 微信授权信息
     */
    fun bindPhone(phone: String, smsCode: String, wxData: OpenIdInfoRsp) {

        val jo = JSONObject()
        jo.put("mobile", phone)
        jo.put("code", smsCode)
        // These fields are copied from the OpenIdInfoRsp that came back from wxGetUserInfo, so
        // that call must finish first.
        jo.put("openid", wxData.openid)
        jo.put("unionid", wxData.unionid)
        jo.put("headimgurl", wxData.headimgurl)
        jo.put("nickname", wxData.nickname)
        jo.put("dev_id", WeChatUtils.getDeviceId())
        val req = jo.toString().toRequestBody(NetUtils.getMediaType())
        // The result goes to wxOpenInfo, the same field wxGetUserInfo feeds, and no success block
        // is set here.
        superLaunch(wxOpenInfo) {
            request { repository.wxBindPhone(req) }
        }
    }


    /**
     * 重置密码
     */
    val resetPwdData = CommonLiveData<Any>()

    /**
     * 重置密码
     * @param phone 手机号
     * @param smsCode 短信验证码
     * @param pwd1 密码
     * @param pwd2 密码二次
     */
    fun resetPwd(phone: String, smsCode: String, pwd1: String, pwd2: String) {
        val jo = JSONObject()
        jo.put("app", "solleto")
        // The phone is sent under name and the SMS code under captcha. No dev_id is added.
        jo.put("name", phone)
        jo.put("captcha", smsCode)
        jo.put("password", pwd1)
        jo.put("repassword", pwd2)
        // The JSONObject itself goes to the repository, with no RequestBody. pwd1 and pwd2 are
        // sent as given, with no check here that they match.
        superLaunch(resetPwdData) {
            request { repository.resetPwd(jo) }
        }
    }

    /**
     * 修改密码
     */
    val modifyPwdData = CommonLiveData<Any>()

    /**
     * 修改密码
     * @param oldPwd 原密码
     * @param pwd1 密码
     * @param pwd2 密码二次
     */
    fun modifyPwd(oldPwd: String, pwd1: String, pwd2: String) {
        val jo = JSONObject()
        jo.put("app", "solleto")
        jo.put("old_password", oldPwd)
        jo.put("password", pwd1)
        jo.put("repassword", pwd2)
        superLaunch(modifyPwdData) {
            // This also passes the raw JSONObject. It needs no phone because it acts on the
            // current login.
            request { repository.modifyPwd(jo) }
        }
    }


    /**
     * 退出登录
     */
    val logoutData = CommonLiveData<Any>()

    /**
     * No body is sent; the result goes to logoutData.
     */
    fun logout() {
        superLaunch(logoutData) {
            request { repository.logout() }
        }
    }
}
