/*
 * Holds two lists, data and list, of the same GaugeListRsp type; each entry's user_result defaults
 * to null, so readers must check it.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class GaugeRsp(
    var data: ArrayList<GaugeListRsp> = arrayListOf(),
    var list: ArrayList<GaugeListRsp> = arrayListOf()
) : Serializable {
    data class GaugeListRsp(
        var id: Int = 0,
        var name: String = "",
        var user_status: Int = 0,
        var user_result: UserResult? = null
    ) : Serializable

    data class UserResult(var id: Int = 0) : Serializable
}
