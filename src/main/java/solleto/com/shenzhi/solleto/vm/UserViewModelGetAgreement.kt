package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Of the UserViewModel, only repository is read; no other view model state is used.
 */
suspend fun UserViewModel.getAgreement(json: JSONObject) = repository.getAgreement(NetUtils2.toBody(json))
