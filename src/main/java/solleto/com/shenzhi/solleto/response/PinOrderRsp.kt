package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class PinOrderRsp(var list: ArrayList<PinOrder> = arrayListOf()) : Serializable {
    /** A group-buy order: pin_status 2 open, 4 formed, 5 failed; people missing; end (epoch seconds). */
    class PinOrder(var pin_status: Int = 0, var surplus_num: Int = 0, var end_time: Long = 0) : OrderRsp()
}
