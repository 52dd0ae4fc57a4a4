/*
 * Holds app-wide storage paths and fixed contact values, computed once when AppConfig is first
 * accessed.
 */
package solleto.com.shenzhi.solleto.constant

import android.os.Environment
import solleto.com.shenzhi.solleto.BaseApplication
import java.io.File

/**
 * App Configuration
 */
object AppConfig {

    /**
     * File Path 文件路径
     */
    val FILE_DIR =
        "${BaseApplication.getApplication()?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path}${File.separator}files"

    /**
     * If the application or its pictures directory is null, the template writes the text null in
     * place of the base path.
     */
    val FILE_PIC_DIR = "${BaseApplication.getApplication()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path}${File.separator}files"

    /**
     * A relative name rather than a full path, and the !! throws if no application is available
     * yet.
     */
    val FILE_PACKAGE_DIR = "${BaseApplication.getApplication()!!.packageName}${File.separator}"

    /**
     * 联系电话及年月
     */
    const val connetPhone="4000000000"
    const val connetYear=2025
    const val connetMonth=4
}
