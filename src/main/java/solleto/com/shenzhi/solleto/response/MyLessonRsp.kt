/*
 * Describes a lesson with Int progress and is_expires codes; subList holds untyped Any items.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MyLessonRsp(
    var id: Int = 0,
    var name: String = "",
    var icon: String = "",
    var progress: Int = 0,
    var is_expires: Int = 0,
    var subList: ArrayList<Any> = arrayListOf()
) : Serializable
