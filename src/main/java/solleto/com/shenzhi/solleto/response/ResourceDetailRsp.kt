/*
 * Pairs a Ques header, with price text, an isbuy code and a nullable TextUrl, with a list of
 * ResDetailItem entries.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ResourceDetailRsp(
    var ques: Ques = Ques(),
    var list: ArrayList<ResDetailItem> = arrayListOf()
) : Serializable {
    data class Ques(
        var name: String = "",
        var image: String = "",
        var price: String = "",
        var isbuy: Int = 0,
        var ques_type: Int = 0,
        var text_url: TextUrl? = null
    ) : Serializable

    /**
     * isLoading and loadProgress sit beside name and url, so data class equality counts them too.
     */
    data class ResDetailItem(
        var name: String = "",
        var url: String = "",
        var isLoading: Boolean = false,
        var loadProgress: Int = 0
    ) : Serializable
}
