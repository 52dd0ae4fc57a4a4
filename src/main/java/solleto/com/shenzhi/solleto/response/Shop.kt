/*
 * Describes a shop item; reused by DistributionOrderDetailRsp and GoodsInfoRsp.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class Shop(var id: Int = 0, var name: String = "", var price: String = "", var icon: String = "") : Serializable
