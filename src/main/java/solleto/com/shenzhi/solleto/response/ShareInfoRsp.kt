/*
 * Holds a nickname, an is_share code, two Int counts, links and members, and nine further values
 * kept as text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ShareInfoRsp(
    var nickname: String = "",
    var is_share: Int = 0,
    var money: String = "",
    var unsettled: String = "",
    var sum_money: String = "",
    var links: Int = 0,
    var members: Int = 0,
    var sum_sell: String = "",
    var course_sell: String = "",
    var book_sell: String = "",
    var month_course_sell: String = "",
    var month_book_sell: String = ""
) : Serializable
