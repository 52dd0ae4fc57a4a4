/*
 * Resolves the download cache folder: the app's external cache when external storage is mounted
 * and the platform returns that folder, otherwise the internal cache, with a fixed images
 * subfolder beneath it.
 */
package app.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CachePaths {

    // 获取缓存目录，外部存储不可用时使用内部缓存目录
    public static String getCacheDirectory(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCache = context.getExternalCacheDir();
            // getExternalCacheDir can return null even while storage reports mounted, so this
            // falls back to the internal cache.
            cachePath = externalCache != null ? externalCache.getPath() : context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    // 获取缓存目录下的图片目录
    public static String getImageDirectory(Context context) {
        String cacheDir = getCacheDirectory(context);
        // For example, a cache of /data/cache becomes /data/cache/DemoSDK/images.
        return cacheDir + File.separator + "DemoSDK" + File.separator + "images";
    }
}
