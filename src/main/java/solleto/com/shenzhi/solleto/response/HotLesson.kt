/*
 * Describes a lesson by id, name, play count and a list of keyword strings.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class HotLesson(
    var id: Int = 0,
    var name: String = "",
    var play_num: Int = 0,
    var seo_keyword_text: ArrayList<String> = arrayListOf()
) : Serializable
