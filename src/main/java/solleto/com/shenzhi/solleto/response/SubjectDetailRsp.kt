package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SubjectDetailRsp(
    var name: String = "",
    var banner: ArrayList<Banner> = arrayListOf(),
    var course_info: CourseInfo = CourseInfo(),
    var book_info: CourseInfo = CourseInfo(),
    var ques_info: CourseInfo = CourseInfo()
) : Serializable {
    data class Banner(var banner: String = "", var icon: String = "") : Serializable

    data class CourseInfo(var name: String = "", var list: ArrayList<Any> = arrayListOf()) : Serializable
}
