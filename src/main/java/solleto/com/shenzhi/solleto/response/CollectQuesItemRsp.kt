/*
 * A group of collected questions with its sub-items, each carrying list, subject and count fields;
 * isExpand holds whether the group is open.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CollectQuesItemRsp(
    var name: String = "",
    var type: Int = 0,
    var sub: Int = 0,
    var subs: Int = 0,
    var data: ArrayList<CollectQuesSubItem> = arrayListOf(),
    var isExpand: Boolean = false
) : Serializable {
    data class CollectQuesSubItem(
        var list_id: Int = 0,
        var num: Int = 0,
        var count: Int = 0,
        var sub_id: Int = 0,
        var sub_name: String = "",
        var sub_text: String = "",
        var type: Int = 0
    ) : Serializable
}
