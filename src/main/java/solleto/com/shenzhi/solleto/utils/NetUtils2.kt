package solleto.com.shenzhi.solleto.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * The names callers use for NetUtils' JSON body helpers.
 */
object NetUtils2 {
    @get:JvmName("mediaType")
    val mediaType: MediaType? get() = NetUtils.getMediaType()

    val MMediaType: MediaType? get() = NetUtils.getMediaType()

    fun getMediaType(): MediaType? = NetUtils.getMediaType()

    fun toBody(json: JSONObject): RequestBody = NetUtils.toBody(json)

    fun body(json: JSONObject): RequestBody = NetUtils.toBody(json)
}
