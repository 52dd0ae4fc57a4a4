package solleto.com.shenzhi.solleto.inject

/**
 *desc   : 绑定ViewModel
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class BindViewModel
