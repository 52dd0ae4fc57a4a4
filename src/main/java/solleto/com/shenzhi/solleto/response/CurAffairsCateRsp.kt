/*
 * A current-affairs category, as returned by cateList, with its papers in ques; isExpand holds
 * whether it is open.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CurAffairsCateRsp(
    var id: Int = 0,
    var name: String = "",
    var number: Int = 0,
    var user_num: Int = 0,
    var count: Int = 0,
    var isExpand: Boolean = false,
    var ques: ArrayList<CurAffairsPaperRsp> = arrayListOf()
) : Serializable
