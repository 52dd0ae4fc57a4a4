/*
 * Describes a mock entry; price and start_time are text, while ques_id is Int.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MockRsp(
    var id: Int = 0,
    var name: String = "",
    var ques_id: Int = 0,
    var mockfile: String = "",
    var price: String = "",
    var start_time: String = ""
) : Serializable
