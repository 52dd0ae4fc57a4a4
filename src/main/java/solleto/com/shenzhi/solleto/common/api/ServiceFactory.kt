package solleto.com.shenzhi.solleto.common.api

import solleto.com.shenzhi.solleto.http.RetrofitFactory

/**
 * The one ApiService of the app, made on first use.
 */
object ServiceFactory {
    val service: ApiService by lazy { RetrofitFactory.create(ApiService::class.java) }

    fun getServices(): ApiService = service

    fun create(): ApiService = service

    fun getInstance(): ApiService = service
}
