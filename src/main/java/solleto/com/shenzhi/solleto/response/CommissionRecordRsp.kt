/*
 * One commission entry; money and create_time are strings.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class CommissionRecordRsp(var id: Int = 0, var name: String = "", var money: String = "", var create_time: String = "") : Serializable
