/*
 * A page of articles plus three counts; each item carries its times as strings, not numbers.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ArticleRsp(
    var list: ArrayList<ArticleItem> = arrayListOf(),
    var enrolling: Int = 0,
    var over: Int = 0,
    var today: Int = 0
) : Serializable {
    data class ArticleItem(
        var id: Int = 0,
        var title: String = "",
        var icon: String = "",
        var create_time: String = "",
        var update_time: String = ""
    ) : Serializable
}
