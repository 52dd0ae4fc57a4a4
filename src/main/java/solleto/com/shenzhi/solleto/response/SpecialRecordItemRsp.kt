/*
 * Holds a record with the same id and code fields as PaperRecordItemRsp, plus a Sub list whose
 * entries repeat those fields, and an isExpand Boolean that counts in equals.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SpecialRecordItemRsp(
    var id: Int = 0,
    var name: String = "",
    var ques_id: Int = 0,
    var result_id: Int = 0,
    var sub_id: Int = 0,
    var type: Int = 0,
    var wgg: Int = 0,
    var ygg: Int = 0,
    var sub: ArrayList<Sub> = arrayListOf(),
    var isExpand: Boolean = false
) : Serializable {
    data class Sub(
        var id: Int = 0,
        var name: String = "",
        var ques_id: Int = 0,
        var result_id: Int = 0,
        var sub_id: Int = 0,
        var type: Int = 0,
        var wgg: Int = 0,
        var ygg: Int = 0
    ) : Serializable
}
