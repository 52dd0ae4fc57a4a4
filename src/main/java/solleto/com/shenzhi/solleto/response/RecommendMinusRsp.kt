/*
 * discount_amount is a nullable Number, so it may hold an Int such as 5 or a Double such as 5.5.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class RecommendMinusRsp(var discount_amount: Number? = null) : Serializable
