/*
 * A course detail: prices as strings, ownership and membership flags as ints, the open group buys,
 * teachers, handouts, and a tree of Child sections holding chapters and sub-chapters. Mutable
 * Boolean fields at each level (isExpand, isSelect, isHad, isPlaying) sit beside the server
 * fields.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ClassesDetailRsp(
    var id: Int = 0,
    var name: String = "",
    var icon: String = "",
    var brief: String = "",
    var content: String = "",
    var forward: String = "",
    var collect: Int = 0,
    var seo_keyword_text: ArrayList<String> = arrayListOf(),
    var price: String = "",
    var re_price: String = "",
    var vip_price: String = "",
    var pin_price: String = "",
    var pin_num: Int = 0,
    var sales: Int = 0,
    var refund_treaty: String = "",
    var is_have: Int = 0,
    var is_vip: Int = 0,
    var is_ping: Int = 0,
    var order: Order = Order(),
    var orderPing: ArrayList<OrderPin> = arrayListOf(),
    var last_chapter: Int = 0,
    var last_sub: Int = 0,
    var teacher_text: ArrayList<Teacher> = arrayListOf(),
    var courses_data: ArrayList<ClassesRsp.CoursesData> = arrayListOf(),
    var handout: ArrayList<Handout> = arrayListOf(),
    var child: ArrayList<Child> = arrayListOf()
) : Serializable {
    /**
     * Also used by BookDetailRsp for its order field.
     */
    data class Order(var pin_id: Int = 0, var status: Int = 0) : Serializable

    data class Teacher(var id: Int = 0, var tname: String = "", var icon: String = "", var position: String = "") : Serializable

    /**
     * A section of the course; each CourseChapter in it can hold CourseSub items one level further
     * down.
     */
    data class Child(
        var id: Int = 0,
        var name: String = "",
        var isExpand: Boolean = false,
        var isSelect: Boolean = false,
        var courseChapter: ArrayList<CourseChapter> = arrayListOf()
    ) : Serializable {
        /** A chapter: a recorded video (video_id) or a live/replay (room_base_data, live_start/live_end in epoch seconds). */
        data class CourseChapter(
            var id: Int = 0,
            var name: String = "",
            var is_price: Int = 0,
            var is_try: Int = 0,
            var live_start: Long? = null,
            var live_end: Long? = null,
            var video_id: String? = null,
            var count_time_text: String = "",
            var room_base_data: Any? = null,
            var isExpand: Boolean = false,
            var isHad: Boolean = false,
            var isPlaying: Boolean = false,
            var isSelect: Boolean = false,
            var courseSub: ArrayList<CourseSub> = arrayListOf()
        ) : Serializable {
            /**
             * A leaf sub-chapter with the same playback fields as CourseChapter but without
             * isExpand or nesting. live_start, live_end, video_id and room_base_data stay null
             * when absent, and room_base_data is typed Any, so its reader must cast it.
             */
            data class CourseSub(
                var id: Int = 0,
                var name: String = "",
                var is_price: Int = 0,
                var is_try: Int = 0,
                var live_start: Long? = null,
                var live_end: Long? = null,
                var video_id: String? = null,
                var count_time_text: String = "",
                var room_base_data: Any? = null,
                var isHad: Boolean = false,
                var isPlaying: Boolean = false,
                var isSelect: Boolean = false
            ) : Serializable
        }
    }
}
