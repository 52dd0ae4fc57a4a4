/*
 * Names a category with a nullable Int defult and a list of Genre id and name pairs.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SubCateRsp(
    var id: Int = 0,
    var name: String = "",
    var defult: Int? = 0,
    var genre: ArrayList<Genre> = arrayListOf()
) : Serializable {
    data class Genre(var id: Int = 0, var name: String = "") : Serializable
}
