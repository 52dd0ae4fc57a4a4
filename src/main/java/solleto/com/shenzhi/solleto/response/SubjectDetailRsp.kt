/*
 * Gathers a named set of banners, course_info entries, book_info as BookListRsp.Item and ques_info
 * as ElectronRsp.ElectronBean, so the last two share their shapes with those lists.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SubjectDetailRsp(
    var name: String = "",
    var banner: ArrayList<Banner> = arrayListOf(),
    var course_info: ArrayList<CourseInfo> = arrayListOf(),
    var book_info: ArrayList<BookListRsp.Item> = arrayListOf(),
    var ques_info: ArrayList<ElectronRsp.ElectronBean> = arrayListOf()
) : Serializable {
    data class Banner(var banner: String = "", var icon: String = "") : Serializable

    data class CourseInfo(var id: Int = 0, var name: String = "", var icon: String = "", var price: String = "") : Serializable
}
