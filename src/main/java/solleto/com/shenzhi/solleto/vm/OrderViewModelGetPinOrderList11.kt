package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.PinOrderRsp
import solleto.com.shenzhi.solleto.utils.NetUtils2

/**
 * Posts the JSON via NetUtils2.toBody and returns the repository response unchanged.
 */
suspend fun OrderViewModel.pinOrderListRequest(json: JSONObject): BaseResponse<PinOrderRsp> {
    return repository.getOrderPinList(NetUtils2.toBody(json))
}
