/*
 * Describes one position with text fields, an invite count and a PositionRsp.Institution, the same
 * type the list rows use.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PositionDetailRsp(
    var id: Int = 0,
    var title: String = "",
    var content: String = "",
    var position: String = "",
    var status_text: String = "",
    var invite_num: Int = 0,
    var institution: PositionRsp.Institution = PositionRsp.Institution()
) : Serializable
