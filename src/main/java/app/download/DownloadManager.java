/*
 * Starts OkHttp downloads while keeping at most one request pending per URL. startDownload
 * registers the URL in a synchronized map. It then wraps the caller's listener so the URL is
 * unregistered on success or failure, and hands that wrapper to DownloadCallback for an
 * asynchronous request. A repeated URL is ignored until the earlier request finishes.
 */
package app.download;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class DownloadManager {

    public final HashMap<String,String> pendingUrls = new HashMap<>();
    public final DownloadListeners listeners = new DownloadListeners();

    public DownloadManager() {
    }

    public final void startDownload(String url, String cachePath, DownloadListeners.Listener listener) {
        // A duplicate URL returns here without calling the caller's listener at all.
        if (addPending(url, cachePath)){
            DownloadListeners.Listener listeners_ = new DownloadListeners.Listener(){

                @Override
                public final void onSuccess(String cachePath) {
                    // The URL is unregistered before the caller is notified, so a listener that
                    // restarts the same URL from here is accepted.
                    synchronized (pendingUrls) {
                        pendingUrls.remove(url);
                    }
                    if (listener != null) {
                        listener.onSuccess(cachePath);
                    }
                }

                @Override
                public final void onProgress(int percent, long current_total) {
                    if (listener != null) {
                        listener.onProgress(percent,current_total);
                    }
                }

                @Override
                public final void onFailure() {
                    synchronized (pendingUrls) {
                        pendingUrls.remove(url);
                    }
                    if (listener != null) {
                        listener. onFailure();
                    }
                }
            };
            Logger.logInfo("文件路径: " + cachePath);
            Request.Builder builder = new Request.Builder().url(url).get();
            // Each download builds its own OkHttpClient. enqueue runs the callback on OkHttp's
            // worker threads, not the caller's.
            new OkHttpClient().newCall(builder.build()).enqueue(new DownloadCallback(listeners_, cachePath));
        }
    }

    /**
     * The check and the insert happen under one lock so that two threads cannot both register a
     * URL. The key is the URL alone, so the same URL with a different path is still rejected.
     */
    private boolean addPending(String url, String cachePath) {
        synchronized (pendingUrls) {
            if (pendingUrls.containsKey(url)) {
                return false;
            }
            pendingUrls.put(url, cachePath);
            return true;
        }
    }

    /**
     * The holder idiom creates the shared instance on first access to this class.
     */
    public static final class SingletonHolder {
        public static final DownloadManager instance = new DownloadManager();
    }
}
