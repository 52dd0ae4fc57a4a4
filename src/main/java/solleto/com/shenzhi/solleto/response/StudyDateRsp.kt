/*
 * Pairs formatted_date text with a check Boolean and an Int sum_res.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class StudyDateRsp(var formatted_date: String = "", var check: Boolean = false, var sum_res: Int = 0) : Serializable
