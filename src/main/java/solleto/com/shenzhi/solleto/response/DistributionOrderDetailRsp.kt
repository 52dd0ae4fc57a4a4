package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class DistributionOrderDetailRsp(var list: Detail = Detail()) : Serializable {
    data class Detail(
        var status: Int = 0,
        var shop: Shop = Shop(),
        var user: UserInfo.User = UserInfo.User(),
        var month_share: Int = 0,
        var sum_share: Int = 0,
        var month_zhuanhuan: Int = 0,
        var zhuanhuan: Int = 0
    ) : Serializable
}
