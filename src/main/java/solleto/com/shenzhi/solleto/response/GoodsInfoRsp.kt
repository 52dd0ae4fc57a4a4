/*
 * Bundles a Shop with a nullable AddressRsp and a Coupon list.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class GoodsInfoRsp(
    var shop: Shop = Shop(),
    var address: AddressRsp? = null,
    var coupon: ArrayList<Coupon> = arrayListOf()
) : Serializable
