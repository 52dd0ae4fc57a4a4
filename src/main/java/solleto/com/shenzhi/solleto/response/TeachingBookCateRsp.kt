/*
 * Names a category by id and name, with an Int defult.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class TeachingBookCateRsp(var id: Int = 0, var name: String = "", var defult: Int = 0) : Serializable
