package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class VideoRsp(var data: Data = Data()) : Serializable {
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
