/*
 * Holds data, a list of EloquenceSub entries, each a titled file string with a type code and time
 * text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class EloquenceRsp(var data: ArrayList<EloquenceSub> = arrayListOf()) : Serializable {
    data class EloquenceSub(var id: Int = 0, var title: String = "", var file: String = "", var type: Int = 0, var create_time_text: String = "") : Serializable
}
