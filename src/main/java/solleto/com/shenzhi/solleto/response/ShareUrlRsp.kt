/*
 * Names a url by id and name, all text except id.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ShareUrlRsp(var id: Int = 0, var name: String = "", var url: String = "") : Serializable
