package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PieceRsp(
    var id: Int = 0,
    var name: String = "",
    var exam_num: Int = 0,
    var user_num: Int = 0,
    var chapter: ArrayList<ChapterRsp> = arrayListOf(),
    // Local state of the home practice tree: expanded, and where the cached (unfinished) exercise is.
    var isExpand: Boolean = false,
    var isLastCache: Boolean = false,
    var lastCacheLevel: Int = 0,
    var lastCacheChapterId: Int = 0,
    var lastCacheSubId: Int = 0
) : Serializable
