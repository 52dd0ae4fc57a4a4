package solleto.com.shenzhi.solleto.http

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import solleto.com.shenzhi.solleto.inject.BaseUrl
import solleto.com.shenzhi.solleto.inject.OtherUrls

/**
 * 1 通过注解 BaseUrl 来传递基地址。
 * 2 通过注解 OtherUrls 来传递其他的多个baseUrl。遍历的时候可以用
 * 3 在创建Service实例的时候，可以通过传入 BaseRetrofitConfig 来定制 Retrofit。
 * 因此 RetrofitFactory 默认依赖项就是 RetrofitService的注解: BaseUrl和OtherUrls
 */
object RetrofitFactory {

    //遍历该Map取出多个baseUrl的值
    val urlMap = hashMapOf<String, HttpUrl?>()

    /**
     * @param clz RetrofitService的类对象
     */
    fun <T> create(clz: Class<T>, retrofitConfig: BaseRetrofitConfig? = null): T {
        // The base URL is resolved first, so a service without BaseUrl throws before urlMap is
        // touched.
        val baseUrl = prepareBaseUrl(clz)
        prepareOtherUrls(clz)
        val retrofit = retrofitConfig?.initRetrofit(baseUrl) ?: DefaultRetrofitProvider().initRetrofit(baseUrl)
        return retrofit.create(clz)
    }

    private fun <T> prepareBaseUrl(clz: Class<T>): String {
        // A missing BaseUrl annotation throws IllegalArgumentException. The setting
        // solleto.api.url (a system property) points every service at another server, e.g. the
        // stand-in on this machine; without it the annotation's address is used.
        return System.getProperty("solleto.api.url") ?: clz.getAnnotation(BaseUrl::class.java)?.value
            ?: throw IllegalArgumentException("base url is null")
    }

    private fun <T> prepareOtherUrls(clz: Class<T>) {
        // Empty entries are skipped. Any other malformed URL makes toHttpUrl throw.
        clz.getAnnotation(OtherUrls::class.java)?.values?.filter {//过滤空字符串
            it.isNotEmpty()
        }?.forEach {
            // Entries are keyed by the raw string and accumulate across every service created. A
            // repeated URL overwrites its own entry.
            urlMap[it] = it.toHttpUrl()
        }
    }
}
