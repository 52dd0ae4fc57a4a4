/*
 * Holds a nullable list of LastPaper entries and a nullable count; each LastPaper keeps isLoading
 * and loadProgress, which as constructor properties take part in equals and copy.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class LastPaperRsp(var data: ArrayList<LastPaper>? = arrayListOf(), var count: Int? = 0) : Serializable {
    data class LastPaper(
        var id: Int = 0,
        var name: String = "",
        var number: Int = 0,
        var text_url: ArrayList<TextUrl>? = arrayListOf(),
        var isLoading: Boolean = false,
        var loadProgress: Int = 0
    ) : Serializable
}
