package solleto.com.shenzhi.solleto.inject

/**
 *desc      :baseUrl
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class BaseUrl(val value: String)
