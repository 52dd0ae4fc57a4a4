/*
 * Streams an OkHttp response body into the file at a given path and reports progress, success or
 * failure to a listener. OkHttp calls onFailure when the request fails and onResponse otherwise.
 * onResponse treats a non-success status as an error, prepares the parent folder, replaces any old
 * file, and copies the body in 2 KB chunks. onFailure is reported at most once per response.
 * Success is reported only after both streams close without error, and a failed download's partial
 * file is deleted.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class DownloadCallback implements Callback {
    public final DownloadListeners.Listener listener;
    public final String cachePath;

    public DownloadCallback(DownloadListeners.Listener listener, String cachePath) {
        this.listener = listener;
        this.cachePath = cachePath;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        listener.onFailure();
        Logger.logError(iOException.getLocalizedMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        // 下载或关闭流失败时记录的异常，为空表示下载成功
        IOException error = null;
        // Running count of bytes written, used for progress.
        long current_total = 0;

        Logger.logInfo("文件json: " + response.toString());

        // 生成保存文件路径
        File file = new File(cachePath);
        try {
            // The stream is taken before the status check so that the finally block also closes it
            // for error statuses.
            inputStream = response.body().byteStream();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // 总进度
            long contentLength = response.body().contentLength();
            Logger.logInfo("本次下载总大小: "+ contentLength);
            File dir_file = file.getParentFile();
            if (!dir_file.exists()) {
                if (dir_file.mkdirs()) {
                    Logger.logInfo("创建文件夹成功: "+ dir_file.getAbsolutePath());
                } else {
                    Logger.logInfo("创建文件夹失败: "+ dir_file.getAbsolutePath());
                }
            }else {
                Logger.logInfo("文件夹已存在: "+ dir_file.getAbsolutePath());
            }

            // A failed delete is only logged, because opening FileOutputStream below truncates the
            // file anyway.
            if(file.exists()) {
                if(file.delete()) {
                    Logger.logInfo("旧文件删除成功: "+ file.getAbsolutePath());
                } else {
                    Logger.logInfo("旧文件删除失败: "+ file.getAbsolutePath());
                }
            }
            fileOutputStream = new FileOutputStream(file);
            byte[] bArr = new byte[2048];
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);

                current_total += read;

                // For example, 512 of 2048 bytes gives 0.25 * 100 = 25. An unknown length reports
                // 0 percent with the byte count.
                listener.onProgress(contentLength > 0 ? (int) ((current_total * 1.0f / contentLength) * 100) : 0, current_total);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            listener.onFailure();
            error = e;
            Logger.logError(e.getLocalizedMessage());
        } finally {
            // Logs the size on disk for every outcome, including partial writes.
            Logger.logInfo("文件已下载大小: "+( file.length()));

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                // Prevents a second onFailure when the copy already failed.
                if (error == null) {
                    listener.onFailure();
                }
                error = e;
                Logger.logError(e.getLocalizedMessage());
            }
            // Success waits until the streams are closed, so the listener sees the whole file. On
            // any error, the partial file is removed.
            if (error == null) {
                listener.onSuccess(file.getPath());
            } else if (file.delete()) {
                Logger.logInfo("文件删除成功: " + file.getAbsolutePath());
            }
        }
    }
}
