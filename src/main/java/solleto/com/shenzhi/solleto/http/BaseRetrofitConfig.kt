/*
 * Default config meant for subclassing: initRetrofit passes itself to BaseRetrofit, which calls
 * back initOkHttpClient, so overriding only the client changes the Retrofit built.
 */
package solleto.com.shenzhi.solleto.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Retrofit 配置中心。用于继承。定制化 OkHttpClient
 */
abstract class BaseRetrofitConfig : RetrofitConfig {

    override fun initRetrofit(baseUrl: String): Retrofit {
        return BaseRetrofit.create(baseUrl, this)
    }

    override fun initOkHttpClient(): OkHttpClient {
        return BaseOkHttpClient.create()
    }
}
