/*
 * Wraps TeacherQr, whose only field is the wecom_qr string.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class TeacherQrRsp(var data: TeacherQr = TeacherQr()) : Serializable {
    data class TeacherQr(var wecom_qr: String = "") : Serializable
}
