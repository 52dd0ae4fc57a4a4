/*
 * Wraps Info, which holds text fields about one teacher and a Course list.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class TeacherDetailRsp(var info: Info = Info()) : Serializable {
    data class Info(
        var tname: String = "",
        var icon: String = "",
        var position: String = "",
        var praise: String = "",
        var seniority: String = "",
        var content: String = "",
        var course: ArrayList<Course> = arrayListOf()
    ) : Serializable {
        /**
         * Same shape as HotLesson except that sales replaces play_num.
         */
        data class Course(
            var id: Int = 0,
            var name: String = "",
            var sales: Int = 0,
            var seo_keyword_text: ArrayList<String> = arrayListOf()
        ) : Serializable
    }
}
