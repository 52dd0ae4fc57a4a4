package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PieceRsp(
    var id: Int = 0,
    var name: String = "",
    var exam_num: Int = 0,
    var user_num: Int = 0,
    var chapter: ArrayList<ChapterRsp> = arrayListOf()
) : Serializable
