/*
 * Splits notes into answer groups and course entries; each Answer group holds AnswerItem rows plus
 * an isExpand Boolean.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MyNoteRsp(
    var answer: ArrayList<Answer> = arrayListOf(),
    var course: ArrayList<Course> = arrayListOf()
) : Serializable {
    /**
     * isExpand is a constructor property, so toggling it changes equals and hashCode of the group.
     */
    data class Answer(
        var name: String = "",
        var type: Int = 0,
        var sub: Int = 0,
        var subs: Int = 0,
        var data: ArrayList<AnswerItem> = arrayListOf(),
        var isExpand: Boolean = false
    ) : Serializable {
        /**
         * sub_id is a nullable String here, whereas RecordItemRsp.RecordSub keeps it as Int.
         */
        data class AnswerItem(
            var list_id: Int = 0,
            var num: Int = 0,
            var sub_id: String? = null,
            var sub_name: String = "",
            var sub_text: String = "",
            var type: Int = 0
        ) : Serializable
    }

    data class Course(var id: Int = 0, var name: String = "", var content: String = "") : Serializable
}
