/*
 * Builds a Retrofit instance for a base URL that parses bodies with Gson and sends requests
 * through the OkHttp client that the given config supplies.
 */
package solleto.com.shenzhi.solleto.http

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 工具类直接创建retrofit.
 */
object BaseRetrofit {

    fun create(baseUrl: String, retrofitConfig: BaseRetrofitConfig): Retrofit {
        val retrofit = Retrofit.Builder().apply {
            baseUrl(baseUrl)
            addConverterFactory(GsonConverterFactory.create())
            client(retrofitConfig.initOkHttpClient())
        }.build()
        return retrofit
    }
}
