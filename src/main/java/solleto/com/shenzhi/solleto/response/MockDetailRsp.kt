/*
 * Describes one mock item with price as text, enroll counts and status, two Long times, and a
 * MockCate list.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MockDetailRsp(
    var id: Int = 0,
    var name: String = "",
    var price: String = "",
    var ques_id: Int = 0,
    var enroll_num: Int = 0,
    var enroll_status: Int = 0,
    var order: Int = 0,
    var spent_time: Long = 0,
    var use_time: Long = 0,
    var mock_cate: ArrayList<MockCate> = arrayListOf()
) : Serializable
