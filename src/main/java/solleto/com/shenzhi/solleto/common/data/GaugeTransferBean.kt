package solleto.com.shenzhi.solleto.common.data

import java.io.Serializable

/**
 * A result's ranking, handed from the result screen to the ranking screen: score, rank/count
 * overall (t_) and in the applied position's group (p_), with that position's city, company and name.
 */
data class GaugeTransferBean(
    var score: String = "",
    var t_rank: Int = 0,
    var t_count: Int = 0,
    var p_rank: Int = 0,
    var p_count: Int = 0,
    var city: String = "",
    var company: String = "",
    var position: String = ""
) : Serializable
