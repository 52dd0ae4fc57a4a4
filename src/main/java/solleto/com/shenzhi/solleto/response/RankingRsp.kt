/*
 * Wraps a nullable UserData holding nickname, image, score text and an Int rank, so readers must
 * check it for null.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RankingRsp(var user_data: UserData? = null) : Serializable {
    data class UserData(
        var id: Int = 0,
        var nickname: String = "",
        var image: String = "",
        var score: String = "",
        var rank: Int = 0
    ) : Serializable
}
