/*
 * Suspending UserViewModel extension that passes the caller's JSON through NetUtils.toBody and
 * returns the getAgreementList response from repository unchanged.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.AgreementListRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

suspend fun UserViewModel.requestAgreementList(json: JSONObject): BaseResponse<ArrayList<AgreementListRsp>?>? {
    return repository.getAgreementList(NetUtils.toBody(json))
}
