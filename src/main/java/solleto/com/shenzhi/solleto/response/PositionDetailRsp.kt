package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PositionDetailRsp(var id: Int = 0, var title: String = "", var content: String = "") : Serializable
