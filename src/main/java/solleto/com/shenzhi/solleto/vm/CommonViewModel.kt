/*
 * Sends three kinds of requests through the repository and publishes each result on its own
 * live-data field: an app update config query, one compressed image upload, and a multi-file
 * upload. Each method builds its request body synchronously, then passes the repository call to
 * superLaunch along with the live data that should receive the result.
 */
package solleto.com.shenzhi.solleto.vm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.CommonRepository
import solleto.com.shenzhi.solleto.response.AppUpdateRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

class CommonViewModel : BaseViewModel<CommonRepository>() {
    val uploadData: CommonLiveData<String> = CommonLiveData()
    val uploadsData: CommonLiveData<ArrayList<String>> = CommonLiveData()
    val updateData: CommonLiveData<AppUpdateRsp> = CommonLiveData()

    fun getAppUpdateConfig() {
        val json = JSONObject()
        json.put("sys", 1)
        superLaunch(updateData) {
            request {
                repository.getAppUpdateConfig(NetUtils.toBody(json))
            }
        }
    }

    /**
     * A null oldPath is sent the same as the default, as an empty "old_url" field.
     */
    fun upLoadFile(path: String, oldPath: String? = "") {
        // Re-encode the image as a JPEG at quality 50 next to the original before uploading
        val bitmap = BitmapFactory.decodeFile(path) ?: return
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val bs = baos.toByteArray()
        // The copy sits beside the source, so "/a/b.png" becomes "/a/b.png.compressed.jpg"; repeat
        // calls overwrite it and nothing here deletes it.
        val file = File(path + ".compressed.jpg")
        try {
            FileOutputStream(file).use { outStream -> outStream.write(bs) }
        } catch (e: IOException) {
            e.printStackTrace()
            // If decoding fails or this write throws, no request is launched and uploadData gets
            // nothing.
            return
        }
        val body: RequestBody = file.asRequestBody("application/octet-stream".toMediaType())
        val requestBody: MultipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.getName(), body)
            .addFormDataPart("old_url", oldPath ?: "")
            .build()
        superLaunch(uploadData) {
            request {
                repository.uploadFile(requestBody)
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun upLoadFiles(paths: ArrayList<String>) {
        val builder = MultipartBody.Builder()
        for (path in paths) {
            val file = File(path)
            val body: RequestBody =
                file.asRequestBody("multipart/form-data".toMediaType())
            // Every file goes under the same part name "file", and names are URL-encoded, so a
            // space becomes "+".
            builder.addFormDataPart("file", URLEncoder.encode(file.getName(), "utf-8"), body)
        }
        // build() runs inside the launched block; with an empty paths list there are no parts, and
        // OkHttp refuses to build a multipart body without any.
        superLaunch(uploadsData) {
            request {
                repository.uploadFiles(builder.build())
            }
        }
    }
}
