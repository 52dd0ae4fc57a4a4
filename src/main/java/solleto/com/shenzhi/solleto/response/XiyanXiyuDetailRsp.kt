/*
 * One detail reply: title, content2 text and creation time as text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class XiyanXiyuDetailRsp(var title: String = "", var content2: String = "", var create_time_text: String = "") : Serializable
