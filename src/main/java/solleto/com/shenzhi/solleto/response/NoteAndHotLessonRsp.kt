/*
 * Pairs a Note list with a HotLesson list, both empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class NoteAndHotLessonRsp(
    var note: ArrayList<Note> = arrayListOf(),
    var course: ArrayList<HotLesson> = arrayListOf()
) : Serializable
