package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LastPaperRsp(var list: ArrayList<LastPaper> = arrayListOf()) : Serializable {
    data class LastPaper(
        var id: Int = 0,
        var name: String = "",
        var number: Int = 0,
        var text_url: String = ""
    ) : Serializable
}
