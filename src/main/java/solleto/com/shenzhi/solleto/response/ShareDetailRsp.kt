package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ShareDetailRsp(var data: Data = Data()) : Serializable {
    data class Data(var url_link: String = "") : Serializable
}
