package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.DistributionRepository
import solleto.com.shenzhi.solleto.response.CheckStatusRsp

/**
 * The distribution (promoter) requests. Here: the user's application status, which the person
 * tab's distribution entry reads (0 none, 1 pending, 2 approved, 3 rejected).
 */
class DistributionViewModel : BaseViewModel<DistributionRepository>() {

    val checkStatusData = CommonLiveData<CheckStatusRsp>()

    fun requestCheckStatus() {
        superLaunch(checkStatusData) { request { ShopShareStatusRequest(this@DistributionViewModel)() } }
    }
}
