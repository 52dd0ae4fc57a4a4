/*
 * A main category with vice children, each carrying the main_id and vice_id pair.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class WrongViceRsp(
    var name: String = "",
    var children: ArrayList<Child> = arrayListOf()
) : Serializable {
    data class Child(var name: String = "", var main_id: Int = 0, var vice_id: Int = 0) : Serializable
}
