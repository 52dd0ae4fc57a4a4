/*
 * Measures, formats and clears the app's external cache directory, and saves bitmaps into it as
 * JPEG files. getTotalCacheSize and clearAllCache act only when external storage reports mounted,
 * and they walk the directory tree recursively through getSize and delete. getCacheDirPath instead
 * creates a named folder under the internal cache.
 */
package solleto.com.shenzhi.solleto.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal

object CacheUtils {
    /**
     * 判断是否安装了SD卡
     */
    private val isSdCardMounted: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            return if (state == Environment.MEDIA_MOUNTED) {
                true//安装了SD卡
            } else {
                false//没有安装SD卡
            }
        }

    /**
     * 清除缓存目录
     *
     * @param dir 目录
     */
    fun delete(dir: File?) {
        if (dir != null) {
            if (dir.isDirectory) {
                // Only files are removed and folders stay in place. A null listing, such as from
                // an unreadable folder, is treated as empty.
                for (file in dir.listFiles() ?: emptyArray()) {
                    delete(file)
                }
            } else {
                //否则删除文件
                dir.delete()
            }
        }
    }

    /**
     * 获取SD卡外部缓存目录的总大小
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = 0.0
        if (isSdCardMounted) {
            val externalCacheDir = context.externalCacheDir
            if (externalCacheDir != null) {
                cacheSize += getSize(externalCacheDir).toDouble()
            }
        }
        return formatSize(cacheSize)
    }

    fun getSize(file: File): Long {
        var size: Long = 0

        try {
            if (file.isDirectory) {
                for (f in file.listFiles() ?: emptyArray()) {
                    size += getSize(f)
                }
            } else {
                size += file.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    /**
     * 格式化单位
     */
    fun formatSize(size: Double): String {
        val kiloByte = size / 1024
        // Anything under 1024 bytes reads as zero. For example, 1,536,000 bytes is 1500 KB, or
        // 1.46484375 MB, which is shown as "1.46MB".
        if (kiloByte < 1) {
            return "0.00MB"
        }
        val megaByte = kiloByte / 1024

        // The double goes through its decimal string, so rounding to two places, half up, works on
        // the printed digits.
        return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
    }

    /**
     * 删除缓存文件
     *
     */
    fun clearAllCache(context: Context) {
        if (isSdCardMounted) {
            val file = context.externalCacheDir
            delete(file)
        }
    }

    /**
     * 文件缓存
     * @param  name: 创建文件缓存路径名称
     * @return 文件缓存路径名称
     */
    fun getCacheDirPath(context: Context,name: String):String{
        val file = File(context.cacheDir, name)
        file.mkdirs()
        return file.absolutePath
    }

    fun saveBitmapFile(context: Context,bitmap: Bitmap?): String? {
        if (bitmap == null)
            return null
        // The millisecond timestamp keeps successive thumbnails from sharing a name.
        val saveImgPath = context.externalCacheDir?.absolutePath + "/videothumb" + System.currentTimeMillis() + ".jpg"
        val file = File(saveImgPath)
        //将要保存图片的路径
        try {
            val bos = BufferedOutputStream(FileOutputStream(file))
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
            return saveImgPath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failure to open or write the file ends here with null instead of a path.
        return null
    }
}
