/*
 * Wraps a list of plain strings, empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SearchHotRsp(var list: ArrayList<String> = arrayListOf()) : Serializable
