/*
 * Builds OkHttp clients that add login and device headers to every request. create registers the
 * caller's interceptors first and the header interceptor last, so the caller's interceptors see
 * each request before these headers are added. Model, brand and device id are read once and kept
 * in UserCache, and later requests reuse them.
 */
package solleto.com.shenzhi.solleto.http

import android.os.Build
import android.util.Log
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.utils.WeChatUtils
import java.util.concurrent.TimeUnit
import solleto.com.shenzhi.solleto.mvvm.config.Setting

object BaseOkHttpClient {

    /**
     * 配置请求头，通用参数
     */
    private fun addRequestHeaders(chain: Interceptor.Chain): Response {
        // header replaces any value of the same name, so these values override any set earlier in
        // the chain.
        val requestBuilder: Request.Builder = chain.request().newBuilder()
        // Without a login the token header is left out, not sent empty.
        if (UserCache.isLogin()) {
            requestBuilder.header("Verify-Token", UserCache.getToken())
        }
        if (UserCache.modelName.isNullOrEmpty()) {
            UserCache.modelName = Build.MODEL
        }//手机型号
        requestBuilder.header("app-model", UserCache.modelName)
        if (UserCache.brandName.isNullOrEmpty()) {
            UserCache.brandName = Build.BRAND
        }//手机品牌
        requestBuilder.header("brand", UserCache.brandName)
        requestBuilder.header("app-version", "V3.0.10")//版本
        requestBuilder.header("system-type", "1")
        // The id is generated only while UserCache holds none, so later requests reuse it instead
        // of getting a new one.
        if (UserCache.deviceId.isNullOrEmpty()) {
            UserCache.deviceId = WeChatUtils.generateDeviceId()
        }
        requestBuilder.header("device-id", UserCache.deviceId)
        if (UserCache.getPushToken().isNotEmpty()) {
            requestBuilder.header("device-token", UserCache.getPushToken())
        }
        // The rewritten request is handed on down the chain, and its response is returned
        // unchanged.
        return chain.proceed(requestBuilder.build())
    }

    /**
     * 打印接口参数
     */
    private fun logParams(it: String) {
        Log.i("http参数", it)
    }

    fun create(vararg interceptors: Interceptor): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder().apply {
            interceptors.forEach {
                addInterceptor(it)
            }
            // Added after the caller's interceptors, so it runs last among the application
            // interceptors.
            addInterceptor {
                addRequestHeaders(it)
            }
            connectTimeout(Setting.CONNECT_TIME_OUT, TimeUnit.SECONDS)
            readTimeout(Setting.READ_TIME_OUT, TimeUnit.SECONDS)
            writeTimeout(Setting.WRITE_TIME_OUT, TimeUnit.SECONDS)
            //创建后并未设置到 builder 上
            val cookieJar = FixedCookieJar()
        }
        return okHttpClientBuilder.build()
    }

    /**
     * 本类提供的一个CookieJar
     */
    class FixedCookieJar : CookieJar {
        /**
         * Gives the same single cookie for every URL.
         */
        override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
            val cookies = mutableListOf<Cookie>()
            cookies.add(Cookie.Builder().name("cookie_name").value("cookie_value").build())
            return cookies
        }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookies.forEach {
                val cookieStr = it.name + "=" + it.value + ";"
            }
        }
    }
}
