/*
 * Holds RankItem rows, each a nickname and image with money text and an Int num.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RankListRsp(var list: ArrayList<RankItem> = arrayListOf()) : Serializable {
    data class RankItem(var id: Int = 0, var nickname: String = "", var image: String = "", var money: String = "", var num: Int = 0) : Serializable
}
