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
    var spent_time: String = "",
    var use_time: String = "",
    var mock_cate: MockCate = MockCate()
) : Serializable
