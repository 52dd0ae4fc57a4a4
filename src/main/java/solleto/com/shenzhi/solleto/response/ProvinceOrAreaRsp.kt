/*
 * Names an area by id and areaname, with an Int level.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ProvinceOrAreaRsp(var id: Int = 0, var areaname: String = "", var level: Int = 0) : Serializable
