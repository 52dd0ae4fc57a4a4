/*
 * Holds a list of PositionItem rows; each nests an Institution, which nests AreaInfo, and
 * PositionDetailRsp reuses that Institution type.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PositionRsp(var list: ArrayList<PositionItem> = arrayListOf()) : Serializable {
    /**
     * status comes both as an Int code and as status_text, and the two times are Long.
     */
    data class PositionItem(
        var id: Int = 0,
        var title: String = "",
        var areaname: String = "",
        var main_name: String = "",
        var position: String = "",
        var status: Int = 0,
        var status_text: String = "",
        var status_num: Int = 0,
        var invite_num: Int = 0,
        var create_time: Long = 0,
        var update_time: Long = 0,
        var institution_name: String = "",
        var institution: Institution = Institution()
    ) : Serializable

    data class Institution(
        var name: String = "",
        var article_name: String = "",
        var main_text: String = "",
        var area_info: AreaInfo = AreaInfo()
    ) : Serializable

    data class AreaInfo(var area_name: String = "") : Serializable
}
