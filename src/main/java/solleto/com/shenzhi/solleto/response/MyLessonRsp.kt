package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MyLessonRsp(
    var id: Int = 0,
    var name: String = "",
    var icon: String = "",
    var subList: ArrayList<Any> = arrayListOf()
) : Serializable
