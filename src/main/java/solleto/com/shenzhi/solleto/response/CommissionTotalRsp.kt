/*
 * Commission totals, with each amount kept as a string.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CommissionTotalRsp(var money: String = "", var sum_money: String = "", var unsettled: String = "") : Serializable
