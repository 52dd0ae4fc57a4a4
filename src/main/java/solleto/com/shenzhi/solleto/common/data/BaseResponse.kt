package solleto.com.shenzhi.solleto.common.data

import java.io.Serializable

/**
 * The server's envelope {"code":200,"msg":"..","data":<T>}; data may be null.
 */
class BaseResponse<out T>(val code: Int = 0, val msg: String? = null, val data: T? = null) : Serializable
