/*
 * Holds a list of ElectronBean items, each an id with name, icon, image and a price kept as text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ElectronRsp(var list: ArrayList<ElectronBean> = arrayListOf()) : Serializable {
    data class ElectronBean(
        var id: Int = 0,
        var name: String = "",
        var icon: String = "",
        var image: String = "",
        var price: String = ""
    ) : Serializable
}
