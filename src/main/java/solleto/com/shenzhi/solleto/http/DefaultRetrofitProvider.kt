package solleto.com.shenzhi.solleto.http

/**
 * The config RetrofitFactory uses when the caller gives none: BaseRetrofitConfig as it is.
 */
class DefaultRetrofitProvider : BaseRetrofitConfig()
