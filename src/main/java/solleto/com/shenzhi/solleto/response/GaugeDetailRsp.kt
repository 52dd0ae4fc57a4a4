/*
 * Describes an item as a three-level tree: post lists CityArea entries, each lists Company
 * entries, and each Company lists Position entries.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class GaugeDetailRsp(
    var id: Int = 0,
    var name: String = "",
    var post: ArrayList<CityArea> = arrayListOf()
) : Serializable {
    data class CityArea(var text: String = "", var list: ArrayList<Company> = arrayListOf()) : Serializable

    data class Company(var text: String = "", var list: ArrayList<Position> = arrayListOf()) : Serializable

    /**
     * ques_id is text here, while other types keep ques_id as Int.
     */
    data class Position(var id: Int = 0, var ques_id: String = "", var text: String = "") : Serializable
}
