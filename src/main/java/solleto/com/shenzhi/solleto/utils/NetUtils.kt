/*
 * Static network helpers. One reports the active connection type as an integer code. The other
 * turns a JSONObject into an OkHttp request body with a JSON UTF-8 media type.
 */
package solleto.com.shenzhi.solleto.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class NetUtils {
    companion object {

        fun getMediaType(): MediaType? = "application/json;charset=UTF-8".toMediaTypeOrNull()

        @SuppressLint("MissingPermission")
        fun getNetWorkInfo(context: Context): Int {
            val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            // Stays -1 when there is no active network or when its type is neither mobile (0) nor
            // Wi-Fi (1).
            var res = -1
            if (info != null) {
                when (info.type) {
                    ConnectivityManager.TYPE_MOBILE -> {//移动数据
                        res = 0
                    }
                    ConnectivityManager.TYPE_WIFI -> {//WIFI
                        res = 1
                    }
                }
            }
            return res
        }

        //JSONObject 转 Body
        fun toBody(json: JSONObject): RequestBody =
            json.toString().toRequestBody(getMediaType())
    }
}
