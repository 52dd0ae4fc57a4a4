/*
 * An agreement with id, name, body content and status, all defaulted.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class AgreementListRsp(var id: Int = 0, var name: String = "", var content: String = "", var status: Int = 0) : Serializable
