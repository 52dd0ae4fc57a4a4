/*
 * Wraps Data with a pay_type code, and pay_osn and pay_time as text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PayResultRsp(var data: Data = Data()) : Serializable {
    data class Data(var pay_type: Int = 0, var pay_osn: String = "", var pay_time: String = "") : Serializable
}
