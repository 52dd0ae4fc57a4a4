/*
 * A list reply whose items carry id, title, file, a numeric type and creation time text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class XiyanXiyuRsp(var data: ArrayList<XiyanXiyuSub> = arrayListOf()) : Serializable {
    data class XiyanXiyuSub(var id: Int = 0, var title: String = "", var file: String = "", var type: Int = 0, var create_time_text: String = "") : Serializable
}
