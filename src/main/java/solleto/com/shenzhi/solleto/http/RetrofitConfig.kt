/*
 * Contract for building a Retrofit for a base URL, together with its OkHttp client.
 */
package solleto.com.shenzhi.solleto.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface RetrofitConfig {
    fun initRetrofit(baseUrl: String): Retrofit
    fun initOkHttpClient(): OkHttpClient
}
