package solleto.com.shenzhi.solleto.response

import java.io.Serializable

/**
 * A lesson's video: its address, length and the second watched last (both in seconds), and for a
 * trial the seconds that may be watched (try_duration, 0 = no limit). [data] is the older shape.
 */
data class VideoRsp(
    var title: String = "",
    var access_url: String = "",
    var video_duration: Int = 0,
    var watch_duration: Int = 0,
    var try_duration: Int = 0,
    var is_try: Int = 0,
    var data: Data = Data()
) : Serializable {
    data class Data(
        var name: String = "",
        var video_name: String = "",
        var video_text: String = "",
        var mp4: String = "",
        var count_time: Int = 0,
        var watch_to: Int = 0,
        var try_time: Int = 0,
        var is_try: Int = 0,
        var is_price: Int = 0
    ) : Serializable
}
