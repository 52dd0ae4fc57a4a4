/*
 * Groups RecordSub rows under a name, type and sub; subs is an untyped nullable list, and
 * isExpand, being in the constructor, takes part in equals.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RecordItemRsp(
    var name: String = "",
    var type: Int = 0,
    var sub: Int = 0,
    var subs: List<Any>? = null,
    var isExpand: Boolean = false,
    var data: ArrayList<RecordSub> = arrayListOf()
) : Serializable {
    data class RecordSub(
        var list_id: Int = 0,
        var num: Int = 0,
        var sub_id: Int = 0,
        var sub_name: String = "",
        var sub_text: String = "",
        var type: Int = 0
    ) : Serializable
}
