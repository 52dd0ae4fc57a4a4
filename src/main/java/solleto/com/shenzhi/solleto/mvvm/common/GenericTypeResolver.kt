package solleto.com.shenzhi.solleto.mvvm.common

import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType

object GenericTypeResolver {

    /**
     * 通过反射获取父类泛型类型
     *
     * @param obj 对象
     * @param T 具体的类型
     * @return 泛型类型
     */
    fun <T> getSuperTypeArgument(obj: Any): Class<T> {
        // Throws ClassCastException unless the direct superclass is declared with type arguments.
        val type = obj.javaClass.genericSuperclass as ParameterizedType
        // Only the first type argument is read.
        return type.actualTypeArguments[0] as Class<T>
    }

    /**
     * 通过反射获取属性最直接的泛型类型
     *
     * @param field 属性
     * @param T   具体的类型
     * @return 泛型类型
     */
    fun <T> getFieldClass(field: Field): Class<T> {
        return field.genericType as Class<T>
    }
}
