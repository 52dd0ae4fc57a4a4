/*
 * Describes a book by name and image with a Content list of id, name and url entries.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class TeachingBookDetailRsp(
    var id: Int = 0,
    var name: String = "",
    var image: String = "",
    var content: ArrayList<Content> = arrayListOf()
) : Serializable {
    data class Content(var id: Int = 0, var name: String = "", var url: String = "") : Serializable
}
