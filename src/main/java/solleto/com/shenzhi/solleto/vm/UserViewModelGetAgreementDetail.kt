package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The JSON is not validated here; whatever NetUtils.toBody returns goes straight to
 * getAgreementDetail.
 */
suspend fun UserViewModel.getAgreementDetail(json: JSONObject) = repository.getAgreementDetail(NetUtils.toBody(json))
