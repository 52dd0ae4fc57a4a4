/*
 * An article page: Info holds the article and its nested lists, About the related articles, and
 * disclaimers a block of text. Every list and nested object defaults to empty, so a missing field
 * reads as empty rather than null.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ArticleDetailRsp(
    var info: Info = Info(),
    var about: ArrayList<About> = arrayListOf(),
    var disclaimers: String = ""
) : Serializable {
    data class Info(
        var title: String = "",
        var content: String = "",
        var url: String = "",
        var icon: String = "",
        var forward: String = "",
        var cate_text: String = "",
        var time: ArrayList<ArticleTime> = arrayListOf(),
        var create_time: Long = 0,
        var update_time: Long = 0,
        var annex_text: ArrayList<Extra> = arrayListOf(),
        var course_data: ArrayList<RecommendLesson> = arrayListOf(),
        var is_collect: Int = 0,
        var invite_num: Int = 0,
        var station_num: Int = 0,
        var status_num: Int = 0,
        var station_list: ArrayList<Station> = arrayListOf()
    ) : Serializable

    data class About(var id: Int = 0, var name: String = "", var title: String = "", var article_cate_id: Int = 0) : Serializable

    /**
     * A named time entry. time is a String here, unlike create_time and update_time on Info, which
     * are Long.
     */
    data class ArticleTime(var name: String = "", var time: String = "") : Serializable

    data class Extra(var name: String = "", var url: String = "") : Serializable

    /**
     * price is a String, like the other prices in these responses.
     */
    data class RecommendLesson(var id: Int = 0, var name: String = "", var icon: String = "", var price: String = "") : Serializable

    /**
     * A position attached to the article; it reuses PositionRsp.Institution for its institution.
     */
    data class Station(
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
        var institution: PositionRsp.Institution = PositionRsp.Institution()
    ) : Serializable
}
