/*
 * Wraps Data holding url_link and re_link text plus a ReParam of id and extend.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ShareDetailRsp(var data: Data = Data()) : Serializable {
    data class Data(var url_link: String = "", var re_link: String = "", var re_param: ReParam = ReParam()) : Serializable
    data class ReParam(var id: Int = 0, var extend: String = "") : Serializable
}
