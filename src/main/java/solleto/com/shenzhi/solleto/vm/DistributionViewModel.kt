/*
 * Runs the distribution requests and exposes each result as a CommonLiveData for screens to
 * observe. Every request method follows one path: it builds a JSONObject of parameters when there
 * are any, then hands superLaunch the target LiveData and a request block. Some blocks build a
 * request object with this view model and invoke it, while others call a request function with the
 * JSON directly. Most fields are private behind getter functions, but checkStatusData, applyResult
 * and shareInfoData are public. No paging or filter state is kept here, so callers pass page and
 * type on every call.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.DistributionRepository
import solleto.com.shenzhi.solleto.response.CheckStatusRsp
import solleto.com.shenzhi.solleto.response.CommissionRecordRsp
import solleto.com.shenzhi.solleto.response.CommissionTotalRsp
import solleto.com.shenzhi.solleto.response.CreateLinkRsp
import solleto.com.shenzhi.solleto.response.DistributionOrderDetailRsp
import solleto.com.shenzhi.solleto.response.LinkDetailOrderRsp
import solleto.com.shenzhi.solleto.response.OrderListRsp
import solleto.com.shenzhi.solleto.response.RankListRsp
import solleto.com.shenzhi.solleto.response.RestMoneyRsp
import solleto.com.shenzhi.solleto.response.ShareInfoRsp
import solleto.com.shenzhi.solleto.response.ShareLinkDetailRsp
import solleto.com.shenzhi.solleto.response.ShareUrlRsp
import solleto.com.shenzhi.solleto.response.ShareUserListItem

/**
 * The distribution (promoter) requests. Here: the user's application status, which the person
 * tab's distribution entry reads (0 none, 1 pending, 2 approved, 3 rejected).
 */
class DistributionViewModel : BaseViewModel<DistributionRepository>() {

    /**
     * Public, so screens observe it directly; in this class only requestCheckStatus writes it.
     */
    val checkStatusData = CommonLiveData<CheckStatusRsp>()

    fun requestCheckStatus() {
        // The request object is built with this view model and invoked with no arguments, so no
        // JSON is sent.
        superLaunch(checkStatusData) { request { ShopShareStatusRequest(this@DistributionViewModel)() } }
    }

    // Application (1 normal, 2 employee binding its ERP account), centre figures, balance and withdrawal.
    val applyResult = CommonLiveData<Any>()
    val shareInfoData = CommonLiveData<ShareInfoRsp>()
    private val restMoney = CommonLiveData<RestMoneyRsp>()
    private val withdrawResult = CommonLiveData<Any>()

    fun getRestMoneyData() = restMoney
    fun getWithdrawData() = withdrawResult

    /**
     * Example: submitApply(1, name, idCard) sends type, name and id_card, with no ERP keys.
     */
    fun submitApply(type: Int, name: String, idCard: String) =
        sendApply(JSONObject().put("type", type).put("name", name).put("id_card", idCard))

    /**
     * Both forms reach sendApply and write applyResult, so only the type and field names tell them
     * apart; an observer of applyResult cannot see which form answered.
     */
    fun bindErp(type: Int, name: String, account: String, password: String) =
        sendApply(JSONObject().put("type", type).put("name", name).put("erp_account", account).put("erp_password", password))

    private fun sendApply(json: JSONObject) = superLaunch(applyResult) { request { applyDistributionRequest(json) } }

    /**
     * Takes no parameters, and its result goes to the public shareInfoData rather than a
     * getter-backed field.
     */
    fun getShareInfo() = superLaunch(shareInfoData) { request { getShopShareInfoRequest() } }

    fun requestRestMoney() = superLaunch(restMoney) { request { getCommissionRequest() } }

    /** type: 1 bank card, 2 WeChat, 3 Alipay; only the chosen way's fields are sent (a null is left out). */
    fun withdraw(
        type: Int, accountMoney: String, bankUser: String? = null, bankNo: String? = null, bankName: String? = null,
        wechatName: String? = null, wechatQrcode: String? = null, alipayName: String? = null, alipayQrcode: String? = null
    ) = superLaunch(withdrawResult) {
        request {
            // account_money goes as the given string, unparsed; for example, type 2 with only
            // wechatName and wechatQrcode sends exactly four keys: type, account_money,
            // wechat_name and wechat_qrcode.
            withDrawRequest(JSONObject().put("type", type).put("account_money", accountMoney).put("bank_user", bankUser)
                .put("bank_no", bankNo).put("bank_name", bankName).put("wechat_name", wechatName).put("wechat_qrcode", wechatQrcode)
                .put("alipay_name", alipayName).put("alipay_qrcode", alipayQrcode))
        }
    }

    // Share links, distribution orders, commission, rankings and users brought in (the pieces named below).
    private val searchResult = CommonLiveData<ArrayList<CreateLinkRsp>>()
    private val shareUrlList = CommonLiveData<ArrayList<ShareUrlRsp>>()
    private val shareLinkDetail = CommonLiveData<ShareLinkDetailRsp>()
    private val linkDetailOrders = CommonLiveData<LinkDetailOrderRsp>()
    private val orderList = CommonLiveData<OrderListRsp>()
    private val orderDetail = CommonLiveData<DistributionOrderDetailRsp>()
    private val commissionTotal = CommonLiveData<CommissionTotalRsp>()
    private val commissionRecord = CommonLiveData<ArrayList<CommissionRecordRsp>>()
    private val rankList = CommonLiveData<RankListRsp>()
    private val shareUserList = CommonLiveData<ArrayList<ShareUserListItem>>()

    /**
     * These ten getters pair with the private fields above in the same order and return the
     * CommonLiveData objects themselves.
     */
    fun getSearchResult() = searchResult
    fun shareUrlListResult() = shareUrlList
    fun shareLinkDetailResult() = shareLinkDetail
    fun linkDetailOrderResult() = linkDetailOrders
    fun orderListResult() = orderList
    fun orderDetailLiveData() = orderDetail
    fun getCommissionTotalData() = commissionTotal
    fun getCommissionRecordData() = commissionRecord
    fun rankListData() = rankList
    fun shareUserListData() = shareUserList

    /** type: 1 course, 2 book. */
    fun searchLinks(key: String, type: Int) = superLaunch(searchResult) {
        // The body is a raw JSONObject; no request in this view model wraps it with
        // NetUtils.toBody.
        request { searchShopShareUrlRequest(JSONObject().put("key", key).put("type", type)) }
    }

    /**
     * Sends no parameters, so no page or filter can be chosen.
     */
    fun requestShareUrlList() = superLaunch(shareUrlList) { request { ShopShareUrlRequest(this@DistributionViewModel)() } }

    fun requestShareLinkDetail(id: String) = superLaunch(shareLinkDetail) {
        // The link id goes as a string; passing the same id to requestLinkDetailOrders fills a
        // separate LiveData, so detail and orders arrive independently.
        request { ShopShareUrlDetailRequest(this@DistributionViewModel, JSONObject().put("id", id))() }
    }

    fun requestLinkDetailOrders(id: String) = superLaunch(linkDetailOrders) {
        request { getShopShareOrderListRequest(JSONObject().put("id", id)) }
    }

    /**
     * status and page go in the body with no limit key, so the page size is not set here.
     */
    fun requestOrderList(status: Int, page: Int) = superLaunch(orderList) {
        request { getShopShareOrderAllRequest(JSONObject().put("status", status).put("page", page)) }
    }

    fun getOrderDetail(id: String) = superLaunch(orderDetail) {
        // The id is sent under order_id, unlike the link requests that use id.
        request { getShopShareOrderDetailRequest(JSONObject().put("order_id", id)) }
    }

    fun requestCommissionTotal() = superLaunch(commissionTotal) { request { ShopShareStatisticsRequest(this@DistributionViewModel)() } }

    /** type: 0 all, then the record filters in the order of the screen's radio buttons. */
    fun requestCommissionRecord(type: Int, page: Int) = superLaunch(commissionRecord) {
        // The object form again, but with a JSONObject of type and page passed alongside this view
        // model.
        request { ShopShareRecordRequest(this@DistributionViewModel, JSONObject().put("type", type).put("page", page))() }
    }

    /** type: 1 by money, 2 by people. */
    fun requestRankList(type: Int, page: Int) = superLaunch(rankList) {
        // No page is remembered, so when switching between type 1 and 2 the caller must send page
        // 1 itself.
        request { getShopShareRankRequest(JSONObject().put("type", type).put("page", page)) }
    }

    /**
     * Built with this view model and invoked with no parameters, like the status request.
     */
    fun requestShareUserList() = superLaunch(shareUserList) { request { ShopShareUserListRequest(this@DistributionViewModel)() } }
}
