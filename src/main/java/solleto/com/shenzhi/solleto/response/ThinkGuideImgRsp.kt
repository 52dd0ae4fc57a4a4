/*
 * Holds ThinkGuideImgSub entries of id, title, file and type, the fields of EloquenceSub without
 * create_time_text.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ThinkGuideImgRsp(var data: ArrayList<ThinkGuideImgSub> = arrayListOf()) : Serializable {
    data class ThinkGuideImgSub(var id: Int = 0, var title: String = "", var file: String = "", var type: Int = 0) : Serializable
}
