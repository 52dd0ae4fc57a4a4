/*
 * A course list: Items plus a flat list of CoursesData id-name pairs, which ClassesDetailRsp also
 * uses. Item.type defaults to 1, while the other int fields default to 0.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ClassesRsp(
    var item: ArrayList<Item> = arrayListOf(),
    var courses_data: ArrayList<CoursesData> = arrayListOf()
) : Serializable {
    data class Item(
        var id: Int = 0,
        var name: String = "",
        var icon: String = "",
        var price: String = "",
        var re_price: String = "",
        var sales: Int = 0,
        var is_ping: Int = 0,
        /** 2: a bundle of courses (opens the bundle detail). */
        var type: Int = 1,
        var seo_keyword_text: ArrayList<String> = arrayListOf()
    ) : Serializable

    data class CoursesData(var id: Int = 0, var name: String = "") : Serializable
}
