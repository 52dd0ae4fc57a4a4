/*
 * Areas grouped into four lists named by letter ranges; each Area is an id and a short name.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CityRsp(
    var a_G: ArrayList<Area> = arrayListOf(),
    var h_J: ArrayList<Area> = arrayListOf(),
    var k_S: ArrayList<Area> = arrayListOf(),
    var t_Z: ArrayList<Area> = arrayListOf()
) : Serializable {
    data class Area(var id: Int = 0, var shortname: String = "") : Serializable
}
