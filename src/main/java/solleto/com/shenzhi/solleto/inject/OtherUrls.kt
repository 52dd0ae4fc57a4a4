package solleto.com.shenzhi.solleto.inject

/**
 *desc      :other base urls of a service
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class OtherUrls(vararg val values: String)
