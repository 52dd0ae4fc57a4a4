/*
 * A current-affairs paper, as returned by papers; isLastCache is a mutable mark kept beside the
 * counts.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CurAffairsPaperRsp(
    var id: Int = 0,
    var name: String = "",
    var number: Int = 0,
    var user_num: Int = 0,
    var isLastCache: Boolean = false
) : Serializable
