/*
 * Update check result: version name and code, popup banners reused from HomeRsp, and the download
 * entry, all defaulted to empty.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class AppUpdateRsp(
    var app_android_version: String = "",
    var app_android_version_code: Int = 0,
    var popup_banner: ArrayList<HomeRsp.Banner> = arrayListOf(),
    var app_download: AppDownload = AppDownload()
) : Serializable {
    /** Where the new version's apk is. */
    data class AppDownload(var apk: String = "") : Serializable
}
