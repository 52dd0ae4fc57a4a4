/*
 * Holds one page of watch records, each naming its course, chapter and section ids with the
 * watched point and full length as Long. Each also nests the sub, chapter and piece names;
 * room_base_data is left untyped.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class WatchHistoryRsp(var list: ArrayList<VideoRecord> = arrayListOf()) : Serializable {
    data class VideoRecord(
        var id: Int = 0,
        var is_live: Int = 0,
        var watch_to: Long = 0,
        var count_time: Long = 0,
        var course_name: String = "",
        var course_id: Int = 0,
        var chapter_id: Int = 0,
        var section_id: Int = 0,
        var is_expires: Int = 0,
        var piece_chapter_sub: PieceChapterSub = PieceChapterSub()
    ) : Serializable

    data class PieceChapterSub(
        var id: Int = 0,
        var sub_name: String = "",
        var chapter_name: String = "",
        var piece_name: String = "",
        var room_base_data: Any? = null
    ) : Serializable
}
