/*
 * A two-level chapter tree, with question and user counts at each level. The isLastCache flags,
 * and at the top level lastCacheLevel and lastCacheSubId, are mutable marks kept beside the server
 * fields.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ChapterRsp(
    var id: Int = 0,
    var name: String = "",
    var exam_num: Int = 0,
    var user_num: Int = 0,
    var sub: ArrayList<Sub> = arrayListOf(),
    var isExpand: Boolean = false,
    var isLastCache: Boolean = false,
    var lastCacheLevel: Int = 0,
    var lastCacheSubId: Int = 0
) : Serializable {
    data class Sub(
        var id: Int = 0,
        var name: String = "",
        var exam_num: Int = 0,
        var user_num: Int = 0,
        var isLastCache: Boolean = false
    ) : Serializable
}
